/*
 * Its start helper turns the given LinkBean into JSON and passes it as the link extra, which
 * PlainPageActivity then shows as raw text.
 */
package com.caldanor.nmg.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.caldanor.nmg.bean.LinkBean;
import com.caldanor.nmg.util.JsonUtil;

public class IsReturnVisitActivity extends PlainPageActivity {
    public static void start(Context context, LinkBean link) {
        context.startActivity(new Intent(context, IsReturnVisitActivity.class).putExtra("link", JsonUtil.toJson(link)));
    }
}
