/*
 * Shows the page named by the "contentUrl" extra in a SimpleWebView; Back first walks the page
 * history and only then closes the activity with RESULT_OK.
 */
package com.welridex.guitartuner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welridex.guitartuner.R;

import com.welridex.guitartuner.view.SimpleWebView;

/**
 * WebView display class
 */
public class WebViewActivity extends Activity {
    private SimpleWebView webView;

    /**
     * Returns true when Back was used for web history; otherwise it sets RESULT_OK, finishes with
     * the fade-out-and-zoom exit animation and returns false.
     */
    public boolean handleBack() {
        boolean ret = true;
        if (webView.canGoBack()) {
            webView.goBack();
            ret = true;
        } else {
            ret = false;
            setResult(Activity.RESULT_OK);
            finish();
            // Called after finish so this exit transition replaces the default one.
            overridePendingTransition(R.anim.activity_keep, R.anim.activity_fade_out_and_zoom);
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String contentUrl = null;
        webView = findViewById(R.id.webView);

        Intent intent = getIntent();
        contentUrl = intent.getStringExtra("contentUrl");

        // A null or empty extra leaves the view blank instead of loading anything.
        if(null != contentUrl) {
            if(!"".equals(contentUrl)) {
                webView.loadUrl(contentUrl);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
