/*
 * Shows short and long toasts through one static appContext, which must be assigned before the
 * first call.
 */
package com.lordevan.videotrim.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    public static Context appContext;

    public static void showShortToast(int stringId) {
        Toast.makeText(appContext, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(int stringId) {
        Toast.makeText(appContext, stringId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
    }
}
