/*
 * Starts SplashActivity with no visible transition and finishes at once, so it does not stay in
 * the back stack.
 */
package com.e.b.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welridex.guitartuner.R;
import com.welridex.guitartuner.activity.SplashActivity;

public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        Intent splashIntent = new Intent(this, SplashActivity.class);
        startActivity(splashIntent);
        overridePendingTransition(R.anim.act_null,R.anim.act_null);
        finish();
    }
}
