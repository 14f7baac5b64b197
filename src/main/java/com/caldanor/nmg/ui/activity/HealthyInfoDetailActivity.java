package com.caldanor.nmg.ui.activity;

import android.content.Context;
import android.content.Intent;

/**
 * mode 1: content is the article id; mode 2: content is the article's URL.
 */
public class HealthyInfoDetailActivity extends PlainPageActivity {
    public static void start(Context context, String id, int mode, String content, String updateTime) {
        context.startActivity(new Intent(context, HealthyInfoDetailActivity.class).putExtra("id", id).putExtra("mode", mode)
                .putExtra("content", content).putExtra("updateTime", updateTime));
    }
}
