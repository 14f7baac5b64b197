/*
 * Shows a single-choice AlertDialog over the options it was given. Tapping an item closes the
 * dialog and reports both that label and its index to the listener. Cancel closes it without a
 * callback. setCancelable only affects dialogs built by later calls to show.
 */
package com.caldanor.nmg.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class GenderPickerDialog {
    private final Context context;
    private final OnGenderSelectListener listener;
    private final List<String> options;
    /**
     * Applies to back-press and outside-touch dismissal, not to the cancel button.
     */
    private boolean cancelable = true;

    public GenderPickerDialog(Context context, OnGenderSelectListener listener, List<String> options) {
        this.context = context;
        this.listener = listener;
        this.options = options;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * selected is the index that is pre-checked; AlertDialog checks nothing for -1.
     */
    public void show(int selected) {
        new AlertDialog.Builder(context)
                .setTitle("选择性别")
                .setSingleChoiceItems(options.toArray(new String[0]), selected, (dialog, which) -> {
                    dialog.dismiss();
                    // which indexes the same list the labels came from, so the name and index
                    // always match.
                    listener.onSelect(options.get(which), which);
                })
                .setNegativeButton("取消", null)
                .setCancelable(cancelable)
                .show();
    }

    public interface OnGenderSelectListener {
        void onSelect(String selectedGender, int index);
    }
}
