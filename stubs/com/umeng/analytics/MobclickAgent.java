package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service (not to be had here): records each event in the log under
 * the tag "MobclickAgent".
 */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }
}
