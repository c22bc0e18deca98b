/*
 * Preconfigured WebView with JavaScript off, pinch and built-in zoom on, and wide-viewport
 * overview mode, so pages open zoomed out to fit the screen width.
 */
package com.welridex.guitartuner.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with zoom support and JavaScript disabled
 */
public class SimpleWebView extends WebView {
    private Handler handler;

    private boolean loadFinished = false;

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installing a WebViewClient keeps navigation inside this view; the superclass's false
        // from shouldOverrideUrlLoading lets the WebView load each clicked link itself rather than
        // handing it to another app.
        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The settings are applied in the constructor, so every load, including the first, uses
        // them.
        getSettings().setJavaScriptEnabled(false);
        getSettings().setSupportZoom(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setLoadWithOverviewMode(true);
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
