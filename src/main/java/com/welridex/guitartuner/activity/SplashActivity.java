/*
 * Gates entry to the tuner: onCreate fills shared device info and loads config, then runs a chain
 * of checks that ends in enterMainActivity. On Android M and later the chain first needs
 * RECORD_AUDIO. While that permission is missing, a non-cancelable dialog requests it with code
 * 257 and onRequestPermissionsResult restarts the check, so the chain moves on only once it is
 * granted. Next, the "fs" flag in the "welridex" preferences decides whether the privacy policy
 * overlay is shown; accepting clears the flag and opens the main screen, and declining kills the
 * process.
 */
package com.welridex.guitartuner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.e.b.launch.TunerActivity;
import com.sdk.config.SdkConfig;
import com.welridex.guitartuner.R;
import com.welridex.guitartuner.data.DeviceInfo;
import com.welridex.guitartuner.main.MainActivity;

import app.cache.CacheManager;
import app.config.ConfigStore;

import org.welridex.utils.DeviceIdProvider;
import org.welridex.util.SecurePrefs;

/**
 * Splash activity class
 * <p/>
 */
public class SplashActivity extends Activity implements View.OnClickListener {
    private RelativeLayout privacyLayout;

    /**
     * Every entry must be granted before the privacy step runs; the same array is sent with the
     * request.
     */
    String permissions[] = {Manifest.permission.RECORD_AUDIO};
    private void checkMicrophonePermission() {
        // Below M, runtime permissions are granted at install, so the check goes straight to the
        // privacy step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if(granted) {
                checkPrivacyAccepted();
            } else {
                showPermissionRationale();
            }
        } else {
            checkPrivacyAccepted();
        }
    }

    private void requestMicrophonePermission() {
        // 257 must match the case in onRequestPermissionsResult, which reruns
        // checkMicrophonePermission whatever the user chose.
        ActivityCompat.requestPermissions(this, permissions, 257);
    }

    private void checkPrivacyAccepted() {
        SharedPreferences prefs = getSharedPreferences("welridex", MODE_PRIVATE);
        // A missing flag counts as a first start, so the policy keeps showing until accepting
        // writes false.
        boolean firstStart = prefs.getBoolean("fs", true);
        if (firstStart) {
            showPrivacyPolicy();
        } else {
            proceedToMain();
        }
    }

    private void enterMainActivity() {
        // The stored tuning mode picks the main screen: 1 is the string tuner, else the needle tuner.
        Intent intent = new Intent(this, CacheManager.getInstance().getTuningMode() == 1
                ? TunerActivity.class : MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_keep);
        // Finishing removes the splash from the back stack, so Back on the main screen does not
        // return here.
        finish();
    }

    private void proceedToMain() {
        enterMainActivity();
    }

    private void showPrivacyPolicy(){

        privacyLayout.setVisibility(View.VISIBLE); //显示隐私政策之前将父容器改为显示
        RelativeLayout privacyPolicyLayout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.layout_privacy_policy, null);     //取得隐私政策视图，并加入父容器中
        privacyLayout.addView(privacyPolicyLayout);
        final RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.titleLayout); //隐私政策显示在titleLayout的下面
        privacyPolicyLayout.setLayoutParams(layoutParams);
        // One listener serves both buttons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = view -> { //处理用户同意和不同意的响应事件
            switch (view.getId()) {
                case R.id.privacyBtnCancel:
                    // Ends the whole process at once rather than only finishing this activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case R.id.privacyBtnAccept:
                    //将隐私政策标志清除， 后面的启动不再显示隐私政策
                    SharedPreferences prefs = getSharedPreferences("welridex", Context.MODE_PRIVATE);
                    // apply writes to disk asynchronously, but the in-memory preferences already
                    // hold false, so a later check in this process skips the policy.
                    prefs.edit().putBoolean("fs", false).apply();
                    enterMainActivity();
                    break;
                default:
                    break;
            }
        };
        View cancel = privacyPolicyLayout.findViewById(R.id.privacyBtnCancel);
        cancel.setOnClickListener(onClickListener);
        View accept = privacyPolicyLayout.findViewById(R.id.privacyBtnAccept);
        accept.setOnClickListener(onClickListener);
    }

    private void showPermissionRationale() {
        // The dialog cannot be cancelled, so its OK button is the only way out and always leads to
        // a new permission request.
        new AlertDialog.Builder(SplashActivity.this).setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.needMicrophonePermission))
                .setPositiveButton(getResources().getString(android.R.string.ok),
                        (dialogInterface, i) -> requestMicrophonePermission()).setCancelable(false).create().show();
    }

    private String readDeviceId(){
        String uuid = "";
        // Any failure from DeviceIdProvider yields an empty string instead of an exception.
        try {
            uuid = DeviceIdProvider.getDeviceId();
        } catch (Exception ignored) {}
        return uuid;
    }

    private void initConfig() {
        // All five SdkConfig switches are set to false before ConfigStore.load and the permission
        // chain run.
        SdkConfig.analyticsEnabled = false;
        SdkConfig.crashReportEnabled = false;
        SdkConfig.debugMode = false;
        SdkConfig.personalizedAds = false;
        SdkConfig.logEnabled = false;

        try {
            // Joins brand and model with one space, e.g. "acme" and "X1" give "acme X1".
            DeviceInfo.deviceModel = Build.BRAND + " " + Build.MODEL;
        } catch (Exception e) {
        }
        // Covers the case where the assignment threw and the field had no earlier value.
        if(DeviceInfo.deviceModel == null) {
            DeviceInfo.deviceModel = "";
        }

        SecurePrefs.getInstance().init(getApplicationContext(), "ssk", "YOUR_SECURE_STORAGE_KEY");
        try {
            String deviceId = SecurePrefs.getInstance().get("72406634A2008990");
            // The id is generated once and cached in SecurePrefs, and later starts reuse it; if
            // readDeviceId also returns empty, that empty value is stored and generation is tried
            // again next start.
            if ("".equals(deviceId)) {
                deviceId = readDeviceId();
                SecurePrefs.getInstance().put("72406634A2008990", deviceId);
            }
            DeviceInfo.deviceId = deviceId;
        } catch (Exception ex) {
            // Any SecurePrefs failure leaves the device id empty rather than stopping startup.
            DeviceInfo.deviceId = "";
        }
    }

    /**
     * Callback when activity result
     *
     * @param requestCode The request code
     * @param resultCode  The result code
     * @param data        The data Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any RESULT_OK result, such as the one
        // WebViewActivity sets when it closes, opens the main screen.
        switch (resultCode) {
            case Activity.RESULT_OK:
                enterMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Callback when clicking views
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Callback when activity created
     *
     * @param savedInstanceState The saved state of activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // DeviceInfo is filled before ConfigStore.load and before the permission chain starts.
        initConfig();
        ConfigStore.load(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This lookup must come before checkMicrophonePermission, because showPrivacyPolicy can
        // run synchronously from that call.
        privacyLayout = (RelativeLayout) findViewById(R.id.privacyLayout);

        checkMicrophonePermission();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back skips super.onKeyDown here, so the key-down step of the activity's default back
            // handling does not run.
            return false;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * Callback when activity paused
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 257: {
                // Reruns the whole check instead of reading grantResults, so a denial shows the
                // rationale dialog again.
                checkMicrophonePermission();
            }
            break;
        }
    }

    /**
     * Callback when activity resumed
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
