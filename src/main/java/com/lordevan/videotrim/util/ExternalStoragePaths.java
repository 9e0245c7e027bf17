/*
 * Finds the removable card's root from the app's per-volume external files folders by cutting each
 * folder path where its Android/data part begins.
 */
package com.lordevan.videotrim.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class ExternalStoragePaths {
    /**
     * Root of the removable SD card, taken from the app's external files folder on it, or null
     * when there is none.
     */
    public static String getExternalSdCardPath(Context context) {
        // The first removable folder wins. Null entries, which stand for volumes that are not
        // available, are skipped.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                // A folder such as /storage/X/Android/data/pkg/files gives /storage/X; if the path
                // has no Android/data part, the whole folder path is returned.
                return end < 0 ? path : path.substring(0, end);
            }
        }
        return null;
    }
}
