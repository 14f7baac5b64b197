/*
 * Reads enableTitle in readArguments, and hasTitleBar returns it, so hasTitleBar reports false
 * unless readArguments has already run. initView sets the title, enables JavaScript, keeps
 * navigation inside the view and loads the url extra. A long press is taken over only when it hits
 * an image, which opens SavePicFragment with that image's address.
 */
package com.caldanor.nmg.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.caldanor.nmg.R;
import com.caldanor.nmg.base.BaseActivity;
import com.caldanor.nmg.ui.dialogfragment.SavePicFragment;

/**
 * Loads "url" with "title" in the title bar, shown when "enableTitle" is true. A long press on
 * an image offers to save it or read its QR code.
 */
public class WebBrowserActivity extends BaseActivity {
    @BindView(R.id.web_view)
    WebView webView;
    /**
     * False until readArguments sets it from the enableTitle argument.
     */
    private boolean enableTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_browser;
    }

    @Override
    protected boolean hasTitleBar() {
        return enableTitle;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        enableTitle = arguments.getBoolean("enableTitle");
    }

    @Override
    protected void initView(Bundle bundle) {
        setTitle(bundle.getString("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes clicked links load inside this view instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setOnLongClickListener(v -> {
            WebView.HitTestResult result = webView.getHitTestResult();
            // Returning false leaves a long press on anything but an image to the WebView's own
            // handling, such as text selection.
            if (result == null || result.getType() != WebView.HitTestResult.IMAGE_TYPE) {
                return false;
            }
            // For an IMAGE_TYPE hit, getExtra holds the image's URL; returning true marks the
            // press as consumed.
            SavePicFragment.newBuilder(1).setImageUrl(result.getExtra()).build().showIfActivity(this);
            return true;
        });
        webView.loadUrl(bundle.getString("url"));
    }
}
