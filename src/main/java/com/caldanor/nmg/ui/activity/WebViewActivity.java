/*
 * Shows either plain text or a web page in one layout. If the launch extras contain text, it hides
 * the web view and fills the text view; otherwise it hides the text view and loads the url extra.
 */
package com.caldanor.nmg.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldanor.nmg.R;
import com.caldanor.nmg.base.BaseActivity;

/**
 * Shows "text" when it is given, else loads "url".
 */
public class WebViewActivity extends BaseActivity {
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.tv_content)
    TextView tvContent;

    /**
     * Always puts a text extra, even a null one, so a screen started this way takes the text
     * branch and never loads a URL.
     */
    public static void start(Context context, String title, String text) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("title", title).putExtra("text", text));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView(Bundle bundle) {
        // The empty default means setTitle receives an empty string rather than null when no title
        // extra was passed.
        setTitle(bundle.getString("title", ""));
        // Tests for the key, not the value: a text extra put as null still selects this branch and
        // shows an empty text view.
        if (bundle.containsKey("text")) {
            webView.setVisibility(View.GONE);
            tvContent.setText(bundle.getString("text"));
        } else {
            tvContent.setVisibility(View.GONE);
            webView.loadUrl(bundle.getString("url"));
        }
    }
}
