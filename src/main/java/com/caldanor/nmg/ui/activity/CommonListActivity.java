/*
 * Started with appCode and title extras, which the inherited PlainPageActivity shows as the title
 * and as key-value lines.
 */
package com.caldanor.nmg.ui.activity;

import android.content.Context;
import android.content.Intent;

public class CommonListActivity extends PlainPageActivity {
    public static void start(Context context, String appCode, String title) {
        context.startActivity(new Intent(context, CommonListActivity.class).putExtra("appCode", appCode).putExtra("title", title));
    }
}
