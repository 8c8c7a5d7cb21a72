// Stand-in for com.danikula.videocache.StorageUtils (AndroidVideoCache, not served here):
// the two file-deleting helpers the app calls.
package com.danikula.videocache;

import java.io.File;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** Deletes everything inside the directory (the directory itself stays). True if all went. */
    public static boolean deleteFiles(File directory) {
        if (directory == null || !directory.exists()) {
            return true;
        }
        boolean ok = true;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    ok &= deleteFiles(file);
                }
                ok &= file.delete() || !file.exists();
            }
        }
        return ok;
    }

    /** Deletes one file. True if the file no longer exists (also when it never did). */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
