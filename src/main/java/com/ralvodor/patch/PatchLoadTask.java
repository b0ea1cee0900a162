/*
 * Runnable that keeps a class name (stored in patchPath, not a file path) and a class, and hands
 * both to PatchManager.syncLoadPatch when run; injectPatch posts it to the main thread.
 */
package com.ralvodor.patch;

public class PatchLoadTask implements Runnable {
    public String patchPath;
    public Class<?> patchClass;

    public PatchLoadTask(String patchPath, Class<?> patchClass) {
        this.patchPath = patchPath;
        this.patchClass = patchClass;
    }

    @Override
    public void run() {
        PatchManager.syncLoadPatch(patchPath, patchClass);
    }
}
