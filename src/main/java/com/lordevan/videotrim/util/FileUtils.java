/*
 * Finds or creates the app's folder on external storage, named from a string resource, plus a temp
 * subfolder marked with .nomedia, and empties that subfolder. Each path method returns null when a
 * step fails, and each caller here stops on that null.
 */
package com.lordevan.videotrim.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import v89.lordevan.VideoDiet2.R;
import com.lordevan.video.core.util.Logger;
import com.lordevan.videotrim.event.ErrorReporter;

public class FileUtils {
    private static String cachedPath = null;
    private static boolean isInitialized = false;
    private static final String TAG = "k";

    /**
     * Returns null when storage is not mounted, when the resource lookup throws (the error is
     * reported) or when the folder cannot be made. An existing folder is accepted as is.
     */
    public static String getBaseFolder(Context context) {
        String folder = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name_eng);
            } catch (Exception e) {
                ErrorReporter.report();
            }
            if (folder == null) {
                return null;
            }
            File f = new File(folder);
            if (f.exists() || f.mkdirs()) {
                return folder;
            }
            Logger.log(TAG, "Failed to create base folder");
            return null;
        }
        Logger.log(TAG, "Failed to access external storage");
        return null;
    }

    public static String getTempFolder(Context context) {
        String baseFolder = getBaseFolder(context);
        if (baseFolder == null) {
            return null;
        }
        String tempFolder = baseFolder + "/temp";
        File f = new File(tempFolder);
        // mkdir makes one level only; the parent comes from getBaseFolder.
        if (!f.exists() && !f.mkdir()) {
            return null;
        }
        // A .nomedia file tells the media scanner to skip the folder, which keeps temp output out
        // of galleries. A failure to create it is only printed, and the folder is still returned.
        String fMediaPath = tempFolder + "/.nomedia";
        File fMedia = new File(fMediaPath);
        if (!fMedia.exists()) {
            try {
                fMedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tempFolder;
    }

    /**
     * Deletes plain files only and leaves subfolders alone. This includes .nomedia, which
     * getTempFolder recreates on its next call.
     */
    public static void clearTempFolder(Context context) {
        String folder = getTempFolder(context);
        if (folder == null) {
            return;
        }
        File folderFile = new File(folder);
        if (folderFile.exists()) {
            File[] files = folderFile.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
