/*
 * Its start helper passes only a cityCode extra, which the inherited plain page lists.
 */
package com.caldanor.nmg.ui.activity;

import android.content.Context;
import android.content.Intent;

public class ConsultRegisterActivity extends PlainPageActivity {
    public static void start(Context context, String cityCode) {
        context.startActivity(new Intent(context, ConsultRegisterActivity.class).putExtra("cityCode", cityCode));
    }
}
