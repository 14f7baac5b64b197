package com.caldanor.nmg.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.caldanor.nmg.R;
import com.caldanor.nmg.base.BaseActivity;

import java.util.TreeSet;

/**
 * A screen that shows what it is handed: the "title" extra as its title and every extra as
 * "key: value".
 */
public abstract class PlainPageActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain_page;
    }

    @Override
    protected void initView(Bundle bundle) {
        if (bundle.containsKey("title")) {
            setTitle(bundle.getString("title"));
        }
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<>(bundle.keySet())) {
            text.append(key).append(": ").append(bundle.get(key)).append('\n');
        }
        tvContent.setText(text.toString().trim());
    }
}
