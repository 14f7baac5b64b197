/*
 * A PlainPageActivity whose start helper passes an int type and a cityCode string, which the base
 * screen lists sorted by key.
 */
package com.caldanor.nmg.ui.activity;

import android.content.Context;
import android.content.Intent;

public class AppointmentRegisterActivity extends PlainPageActivity {
    public static void start(Context context, int type, String cityCode) {
        context.startActivity(new Intent(context, AppointmentRegisterActivity.class).putExtra("type", type).putExtra("cityCode", cityCode));
    }
}
