/*
 * Displays one web page whose address comes in the launching intent, finishing at once when none
 * is given.
 */
package com.transsion.magazineservice.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.transsion.magazineservice.wallpaper.view.ProgressWebView;
import com.transsion.magazineservice.xos.R;

/**
 * Shows the page named by the "web_url" extra.
 */
public class ExploreActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("web_url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_explore);
        ProgressWebView webView = findViewById(R.id.web_view);
        // Setting a plain WebViewClient makes link navigation load inside this view instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
