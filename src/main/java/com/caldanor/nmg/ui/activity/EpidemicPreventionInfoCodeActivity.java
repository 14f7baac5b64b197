/*
 * Launched with one healthCode extra, which the inherited PlainPageActivity displays as a
 * key-value line.
 */
package com.caldanor.nmg.ui.activity;

import android.content.Context;
import android.content.Intent;

public class EpidemicPreventionInfoCodeActivity extends PlainPageActivity {
    public static void start(Context context, String healthCode) {
        context.startActivity(new Intent(context, EpidemicPreventionInfoCodeActivity.class).putExtra("healthCode", healthCode));
    }
}
