/*
 * Turns raw media values into display strings and bucket labels; durations are read in
 * microseconds and sizes in bytes.
 */
package com.lordevan.videotrim.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class MediaFormatUtils {
    public static String formatResolution(int width, int height) {
        return String.format("%dx%d", width, height);
    }

    /**
     * Divides microseconds by 60,000,000 for minutes and pads the leftover seconds to two digits,
     * so 125,000,000 gives 2:05. Minutes are not capped, so 3,900,000,000 gives 65:00.
     */
    public static String formatDuration(long duration) {
        long min = duration / 60000000;
        return min + ":" + String.format("%02d", (duration % 60000000) / 1000000);
    }

    /**
     * Reads the _data column of the first row. A null cursor, an empty result or a missing column
     * each raise an exception that ends in null. The cursor is closed in every case.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = new String[]{"_data"};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the default locale, so the decimal separator can vary: 1,572,864 bytes gives 1.5MB
     * where a dot is used.
     */
    public static String formatFileSizeMb(long length) {
        return String.format("%.1fMB", length / 1024.0f / 1024.0f);
    }

    /**
     * Megabytes are truncated to whole numbers before comparing, and each bucket includes its
     * lower bound: 4.9 MB counts as 4 and lands in 1-5MB, while exactly 5 MB lands in 5-10MB.
     */
    public static String getSizeRange(long length) {
        length /= 1024;
        length /= 1024;
        if (length < 1) {
            return "0-1MB";
        }
        if (length < 5) {
            return "1-5MB";
        }
        if (length < 10) {
            return "5-10MB";
        }
        if (length < 20) {
            return "10-20MB";
        }
        if (length < 50) {
            return "20-50MB";
        }
        if (length < 100) {
            return "50-100MB";
        }
        if (length < 500) {
            return "100-500MB";
        }
        return "500MB+";
    }

    /**
     * Truncates to whole seconds first: 59,900,000 gives 59 and 30-60, while 60,000,000 gives
     * 60-300.
     */
    public static String getDurationRange(long duration) {
        duration /= 1000000;
        if (duration < 10) {
            return "0-10";
        }
        if (duration < 30) {
            return "10-30";
        }
        if (duration < 60) {
            return "30-60";
        }
        if (duration < 300) {
            return "60-300";
        }
        if (duration < 600) {
            return "300-600";
        }
        if (duration < 1200) {
            return "600-1200";
        }
        if (duration < 1800) {
            return "1200-1800";
        }
        if (duration < 3600) {
            return "1800-3600";
        }
        return "3600+";
    }
}
