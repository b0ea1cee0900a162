/*
 * load and reload share two steps: patchedClasses reads the names, then classLoader builds a fresh
 * loader over the jar. Each name's $Patch class goes to PatchManager in list order; a missing
 * $Patch class throws and stops the loop, and names before it stay handled.
 */
package com.ralvodor.patch;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dalvik.system.DexClassLoader;

/**
 * Loads a downloaded patch jar: its entry "patch.list" names the patched classes (one a line); each
 * one's "$Patch" class, from the jar's dex, is bound to the class with PatchManager.injectPatch.
 * reload unbinds them again (PatchManager.removePatch).
 */
class PatchLoader {

    static final String LIST_ENTRY = "patch.list";

    private PatchLoader() {
    }

    static void load(Context context, String patchPath) throws Throwable {
        ClassLoader loader = classLoader(context, patchPath);
        for (String name : patchedClasses(patchPath)) {
            PatchManager.injectPatch(name, loader.loadClass(name + "$Patch"));
        }
    }

    static void reload(Context context, String patchPath) throws Throwable {
        ClassLoader loader = classLoader(context, patchPath);
        for (String name : patchedClasses(patchPath)) {
            PatchManager.removePatch(name, loader.loadClass(name + "$Patch"));
        }
    }

    private static ClassLoader classLoader(Context context, String patchPath) {
        // Optimized dex goes to the app-private patch_odex directory; the parent is this class's
        // loader, so patch classes can resolve the app's own classes.
        return new DexClassLoader(patchPath, context.getDir("patch_odex", Context.MODE_PRIVATE).getAbsolutePath(),
                null, PatchLoader.class.getClassLoader());
    }

    static List<String> patchedClasses(String patchPath) throws Exception {
        List<String> names = new ArrayList<>();
        // A missing or unreadable jar throws here, before any class reaches PatchManager.
        ZipFile zip = new ZipFile(patchPath);
        try {
            ZipEntry entry = zip.getEntry(LIST_ENTRY);
            // A jar without the list entry yields an empty list, so load and reload do nothing.
            if (entry != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped and whitespace is trimmed, so "  com.a.B  " becomes
                    // com.a.B.
                    if (line.trim().length() > 0) {
                        names.add(line.trim());
                    }
                }
            }
        } finally {
            // Closing the zip also closes the entry stream the reader wraps.
            zip.close();
        }
        return names;
    }
}
