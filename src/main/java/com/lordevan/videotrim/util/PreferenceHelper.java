/*
 * Reads and writes single keys in the app's default SharedPreferences.
 */
package com.lordevan.videotrim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceHelper {
    /**
     * Returns 0 when the count was never saved.
     */
    public static int getRecommendCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("recommend_count", 0);
    }

    public static void saveVideoProgress(Context context, int progress) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("video_progress", progress);
        // commit() writes synchronously and blocks the caller until the value is stored.
        editor.commit();
    }

    public static void clearVideoInfo(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Putting null removes the key, so later reads get their default.
        editor.putString("video_info", null);
        editor.commit();
    }
}
