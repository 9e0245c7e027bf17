/*
 * Reports free external storage in kilobytes and whether a package is installed.
 */
package com.lordevan.videotrim.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class DeviceUtils {
    private static final String TAG = "b";

    // Free space on external storage, in KB.
    public static long getAvailableStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize;
        long availableBlocks;
        // The long getters exist from API 18; older releases have only the int versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        // The product is taken in long, so large volumes do not overflow: 1,000,000 free 4096-byte
        // blocks give 4,096,000,000 bytes, or 4,000,000 KB.
        return (availableBlocks * blockSize) / 1024;
    }

    /**
     * True only when the package manager knows packageName. A lookup failure maps to false
     * instead of throwing.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean found;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            found = true;
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
}
