package com.selvivo.guitarcn;

import android.os.Bundle;
import android.webkit.WebView;

import app.base.BaseActivity;

/**
 * Web page screen: shows the page of the "webUrl" extra in a full-screen WebView.
 */
public class WebviewGoodActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getExtras().getString("webUrl"));
    }
}
