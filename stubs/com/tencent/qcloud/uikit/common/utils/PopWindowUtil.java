package com.tencent.qcloud.uikit.common.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the chat UI kit's dialog helper (not served): a plain two-button dialog whose
 * buttons call cancel and sure.
 */
public class PopWindowUtil {

    public static AlertDialog buildCustomDialog(Activity activity, String title, String content, String cancelText, String sureText,
                                                boolean cancelable, boolean showCancel, EnsureListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(sureText, (dialog, which) -> listener.sure(null));
        if (showCancel) {
            builder.setNegativeButton(cancelText, (dialog, which) -> listener.cancel());
        }
        return builder.show();
    }

    public interface EnsureListener {
        void sure(Object bean);

        void cancel();
    }
}
