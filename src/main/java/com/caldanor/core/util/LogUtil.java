/*
 * Logcat helpers at debug and info level; logObject logs an object as its Gson JSON.
 */
package com.caldanor.core.util;

import android.util.Log;

import com.google.gson.Gson;

public class LogUtil {
    public static void debug(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", since Log rejects a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logString(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logObject(String tag, Object object) {
        debug(tag, new Gson().toJson(object));
    }
}
