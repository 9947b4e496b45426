/*
 * Measures or deletes the app's cache directory and two WebView database files, adding up their
 * sizes in bytes. One flag picks between counting for getCacheSize and deleting for cleanCache.
 * When deleting, only files actually removed add to the returned total.
 */
package com.pack.web.component.general;

import android.content.Context;

import java.io.File;

public class CacheUtil {
    public static long cleanCache(Context context) {
        long length = 0;
        length += processInternalCache(context, true);
        length += processDatabases(context, true);
        return length;
    }

    public static long getCacheSize(Context context) {
        long length = 0;
        length += processInternalCache(context, false);
        length += processDatabases(context, false);
        return length;
    }

    private static long processFileByDirectory(File fileDirectory, boolean clear) {
        long length = 0;
        if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {
            // Subdirectories are walked before their own length is read, so a directory is emptied
            // before its own delete is tried.
            for (File file : fileDirectory.listFiles()) {
                if (file.isDirectory()) {
                    length += processFileByDirectory(file, clear);
                }

                long l = file.length();
                // A file that fails to delete is skipped and its size is not counted.
                if (clear && !file.delete()) {
                    continue;
                }

                length += l;
            }
        }

        return length;
    }

    private static long deleteFile(File file, boolean clear) {
        if (file != null && file.exists()) {
            long l = file.length();
            // When only measuring, the size is returned without deleting; a missing file yields 0.
            if (!clear || file.delete()) {
                return l;
            }
        }

        return 0;
    }

    private static long processInternalCache(Context context, boolean clear) {
        return processFileByDirectory(context.getCacheDir(), clear);
    }

    private static long processDatabases(Context context, boolean clear) {
        // The database folder is located by the package name under the app's data path.
        String dataBasesFilePath = "/data/data/" + context.getPackageName() + "/databases";

        long length = 0;
        length += deleteFile(new File(dataBasesFilePath, "webview.db"), clear);
        length += deleteFile(new File(dataBasesFilePath, "webviewCache.db"), clear);

        return length;
    }
}
