package com.lordevan.videotrim.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    /**
     * Must be set before any toast method is called, since every toast uses it.
     */
    public static Context appContext;

    public static void showShortToast(int stringId) {
        // 0 and 1 are Toast's short and long durations.
        Toast.makeText(appContext, stringId, 0).show();
    }

    public static void showLongToast(int stringId) {
        Toast.makeText(appContext, stringId, 1).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(appContext, msg, 1).show();
    }
}
