/*
 * Keeps at most one progress dialog in a static field. It blocks cancellation while shown and
 * clears the reference on dismiss, so the activity is not held afterwards.
 */
package com.caldanor.nmg.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog for the whole app: show replaces it, dismiss closes it.
 */
public class LoadingDialogUtil {
    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        // Closing any earlier dialog first stops a second show from leaving an unreachable window
        // open.
        dismiss();
        // A finishing activity cannot host a new window, so nothing is shown and the field stays
        // null.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Cleared on every path, so the next show starts fresh.
        dialog = null;
    }
}
