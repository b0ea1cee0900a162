package com.ralvodor.patch;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.CoreRoutes;
import com.ralvodor.http.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * At start-up the app asks the server for a hot patch, downloads the published one, loads it
 * and remembers its sort and file, so the next start loads it from disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatchManagerTest {

    @Test
    public void thePublishedPatchIsDownloadedLoadedAndRemembered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        HttpClient.getInstance().init(app, false);
        PrefsHelper.init(app);
        byte[] jar = patchJar();
        CoreRoutes.publishPatch(3, jar);

        PatchManager.init(app);

        String path = "";
        long end = System.currentTimeMillis() + 20000;
        while (path.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            path = PrefsHelper.getString(PatchManager.pathSuccKey, "");
        }

        assertEquals(3, PrefsHelper.getInt(PatchManager.versionKey, 0));
        assertArrayEquals(jar, Files.readAllBytes(new File(path).toPath()));
        CoreRoutes.patchSort = 0;
    }

    /** A patch jar whose list names no class (it changes nothing when bound). */
    private static byte[] patchJar() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(PatchLoader.LIST_ENTRY));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
