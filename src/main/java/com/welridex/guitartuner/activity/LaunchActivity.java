/*
 * Trampoline screen that starts SplashActivity and finishes itself, so only the splash stays on
 * the back stack.
 */
package com.welridex.guitartuner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welridex.guitartuner.R;

public class LaunchActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_launch);

		Intent splashIntent = new Intent(this, SplashActivity.class);
		startActivity(splashIntent);
		// Using act_null for both enter and exit replaces the default transition.
		overridePendingTransition(R.anim.act_null, R.anim.act_null);

		finish();
	}

}
