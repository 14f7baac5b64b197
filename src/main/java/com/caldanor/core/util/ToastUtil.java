/*
 * Static toast helpers that use the application context stored by init, so init must run before
 * the first message. Every overload ends in show(msg, success), which keeps the last Toast in a
 * static field so it can be cancelled.
 */
package com.caldanor.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Every overload shows its text through one Toast, replacing the one on screen. The boolean says
 * whether the text reports a success.
 */
public class ToastUtil {
    private static Context appContext;
    private static Toast toast;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(String msg) {
        show(msg, true);
    }

    public static void show(String msg, boolean success) {
        // Null or empty text shows nothing and leaves any current toast on screen.
        if (StringUtil.isEmpty(msg)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // Failures stay up longer: LENGTH_LONG when success is false, LENGTH_SHORT otherwise.
        toast = Toast.makeText(appContext, msg, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast(String msg) {
        show(msg, true);
    }

    public static void showToast(String msg, boolean success) {
        show(msg, success);
    }

    public static void showToast(int resId, boolean success) {
        show(appContext.getString(resId), success);
    }

    public static void showMessage(String msg, boolean success) {
        show(msg, success);
    }

    public static void showInfo(String msg) {
        show(msg, true);
    }

    public static void showError(String msg) {
        show(msg, false);
    }
}
