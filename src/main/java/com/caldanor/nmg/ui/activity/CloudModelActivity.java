/*
 * A PlainPageActivity launched with type, cityCode and title; the base uses title for the bar and
 * lists all three extras.
 */
package com.caldanor.nmg.ui.activity;

import android.content.Context;
import android.content.Intent;

public class CloudModelActivity extends PlainPageActivity {
    public static void start(Context context, String type, String cityCode, String title) {
        context.startActivity(new Intent(context, CloudModelActivity.class).putExtra("type", type).putExtra("cityCode", cityCode).putExtra("title", title));
    }
}
