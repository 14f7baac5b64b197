/*
 * Opens a date dialog that starts on today, does not allow later dates, and hands back the pick as
 * a zero-padded year-month-day string.
 */
package com.caldanor.nmg.util;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class BirthdayPicker {

    /**
     * A date up to today, handed back as "yyyy-MM-dd".
     */
    public static void show(Activity activity, OnResultCallback<String> callback) {
        Calendar today = Calendar.getInstance();
        // DatePicker months are 0-based, hence month + 1; month index 0 with day 9 becomes
        // "-01-09".
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, day) ->
                callback.onResult(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day)),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The upper limit is the current moment in millis, taken from the same Calendar that
        // supplied the initial date.
        dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        dialog.show();
    }
}
