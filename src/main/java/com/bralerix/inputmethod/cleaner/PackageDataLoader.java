package com.bralerix.inputmethod.cleaner;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Frees the cache another app keeps on shared storage (Android/data/&lt;package&gt;/cache), needs
 * the storage permission; runs off the main thread.
 */
public class PackageDataLoader {

    /** Deletes the package's cache files and returns the number of bytes freed. */
    public static long cleanPackageCache(String packageName) {
        File cache = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + packageName + "/cache");
        return delete(cache, false);
    }

    private static long delete(File file, boolean self) {
        long freed = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                freed += delete(child, true);
            }
        }
        if (self) {
            long length = file.isFile() ? file.length() : 0;
            if (file.delete()) {
                freed += length;
            }
        }
        return freed;
    }

    /** e.g. 0 B, 512 B, 1.5 KB, 2.0 MB. */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
