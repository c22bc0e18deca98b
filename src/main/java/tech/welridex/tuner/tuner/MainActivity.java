/*
 * Hosts the Flutter UI and bridges it to native audio. A method channel takes commands from Dart,
 * and four message channels send data back: pitch readings, the integers given to sendEmMessage,
 * metronome beats and permission-flow codes. configureFlutterEngine builds everything in order:
 * the tuner engine with its metronome copy and an 8 ms polling timer, a delayed connection check,
 * the AudioInput, then plugins and channels, optional WeChat registration and finally the
 * microphone permission flow. The metronome field is replaced with a fresh copy of audioEngine on
 * every stop, and the polling task reads it from the Timer thread, posting beats to the UI thread.
 * uiHandler runs delayed work by message code: torch shut-off, ad display, clearing
 * AppState.adShown and the permission request.
 */
package tech.welridex.tuner.tuner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welridex.guitartuner.R;
import com.umeng.analytics.MobclickAgent;

import com.common.log.util.LogUtil;
import com.e.b.audio.CorrectSoundPlayer;
import com.e.b.music.NoteSoundPlayer;
import com.flyco.dialog.widget.NormalDialog;
import com.json.core.JsonCodec;
import com.tuner.app.audio.AudioInput;
import com.tuner.app.audio.SignalListener;
import com.welridex.guitartuner.activity.WebViewActivity;
import app.cache.CacheManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.welridex.util.AppChecker;
import org.welridex.util.UuidUtils;

import sdk.common.core.config.remote.AppConfig;
import sdk.common.core.report.AdLogger;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tech.welridex.tuner.tuner.ad.GromoreBannerFactory;
import tech.welridex.tuner.tuner.ad.TunerManager;
import tech.welridex.tuner.tuner.data.AppState;
import tech.welridex.tuner.tuner.audio.AudioEngine;
import tech.welridex.tuner.tuner.audio.AudioEngineInit;
import tech.welridex.tuner.tuner.audio.MetronomeListener;
import tech.welridex.tuner.tuner.audio.PitchSample;
import tech.welridex.tuner.tuner.model.TuningConfig;
import tech.welridex.tuner.tuner.model.TuningState;
import tech.welridex.tuner.tuner.util.AppLauncher;
import tech.welridex.tuner.tuner.util.ErrorLogger;

public class MainActivity extends FlutterActivity implements SignalListener, MetronomeListener {
    /**
     * Only RECORD_AUDIO. hasAllPermissions checks every entry, and requestMicPermission asks for
     * all of them with request code 258.
     */
    String[] requiredPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
    /**
     * Carries PitchDataMessage objects built from tuner readings, sent on the UI thread by
     * sendPitchData.
     */
    BasicMessageChannel<Object> pdMessageChannel;
    /**
     * Receives the raw integers handed to sendEmMessage.
     */
    BasicMessageChannel<Object> emMessageChannel;
    /**
     * Receives one MetronomeBeatMessage per beat dispatched by MetronomeBeatTask.
     */
    BasicMessageChannel<Object> metronomeMessageChannel;
    /**
     * Carries {"biz": n} maps for the permission flow: 0 from reportBizStart, 1 right after a
     * request is made, and 2 when its result arrives.
     */
    BasicMessageChannel<Object> bizMessageChannel;
    /**
     * Microphone input for the tuner. It is created in configureFlutterEngine after initTuner, and
     * the method-channel cases null-check it before use.
     */
    private AudioInput tunerController;
    private Timer timer;
    /**
     * Set by the stopTuner command. The startTuner command restarts the input only while this is
     * true.
     */
    private boolean tunerStopped = false;
    /**
     * Answered to Dart by isNeedShowMicPermissionPage. When true, configureFlutterEngine skips the
     * automatic permission request.
     */
    private boolean showMicPermissionPage = false;

    /**
     * The template engine that holds the listener and receives tempo and beat-pattern settings;
     * resetMetronome builds each new metronome from it with copy().
     */
    AudioEngine audioEngine;

    /**
     * The engine that actually plays. It is volatile because MetronomeBeatTask reads it on the
     * Timer thread while stopMetronome replaces it from the caller's thread.
     */
    volatile AudioEngine metronome;
    /**
     * Created by registerWxApp, which runs only when AppConfig.wai is non-empty.
     */
    private IWXAPI wxApi;
    /**
     * Kept so onDestroy can unregister the refresh receiver; it stays null when WeChat is not
     * registered.
     */
    private BroadcastReceiver wxReceiver;
    /**
     * Becomes true on the first reportBizStart call.
     */
    private boolean bizStartSent = false;

    /**
     * Per-beat feedback switches, set from the "v" and "f" arguments of setMetronomeTempoBPM. Only
     * the value 1 turns them on, and they act only on beats whose type is 1.
     */
    private Integer vibrateOnBeat = 0;
    private Integer flashOnBeat = 0;

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1: // 首拍闪光灯亮约 100ms 后关闭
                    turnOffTorch();
                    break;
                case 2:
                    scheduleTunerStartAd();
                    break;
                case 3:
                    TunerManager.getInstance().showAd();
                    break;
                case 5:
                    clearAdShown();
                    break;
                case 6:
                    requestMicPermission();
                    break;
            }
        }
    };

    @Override
    public void sendEmMessage(int message) {
        // Forwards the integer unchanged to Dart without switching threads, unlike sendPitchData.
        emMessageChannel.send(message);
    }

    public void sendPitchData(double frequency, double pitch) {
        // The send is posted to the UI thread, whatever thread reports the pitch.
        runOnUiThread(() -> {
            pdMessageChannel.send(new PitchDataMessage(MainActivity.this, frequency, pitch));
        });
    }

    /**
     * The tuner's result for Dart: the note number with the cents as its fraction.
     */
    @Override
    public void onPitchDetected(double frequency, double cents, int noteNumber, int stringIndex) {
        // For example, noteNumber 69 with cents -12 gives 69 + (-12 / 100.0) = 68.88. The
        // frequency is passed through unchanged.
        sendPitchData(frequency, noteNumber + cents / 100.0);
    }

    @Override
    public void onLevelChanged(double level) {
    }

    @Override
    public void onMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Keeps the display on while this activity is visible, so screen timeout does not
        // interrupt the tuner or metronome.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Initialised before handlePermissionResult at the end of this method, which can reach
        // startTuner and from there showAd.
        TunerManager.getInstance().init(this);
        // The permission page flag is set only when permission is missing and the remote ttd value
        // is "1".
        boolean micPermissionGranted = hasAllPermissions();
        if (!micPermissionGranted) {
            if ("1".equals(AppConfig.ttd)) {
                showMicPermissionPage = true;
            }
        }
        // Must come before the method-channel setup, whose metronome cases dereference audioEngine
        // and metronome without null checks.
        initTuner();
        // Runs the network check two seconds later, off the main thread; checkConnection keeps the
        // failure count.
        checkConnectionAfterDelay();
        createTunerController();
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        flutterEngine
                .getPlatformViewsController()
                .getRegistry()
                .registerViewFactory("tech.welridex.tuner/gromore_banner", new GromoreBannerFactory(getFlutterEngine().getDartExecutor().getBinaryMessenger(), this));
        // Each channel name must match the Dart side exactly, with the standard codec used on both
        // ends.
        pdMessageChannel = new BasicMessageChannel<>(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "tech.welridex.tuner/pd_message_channel", StandardMessageCodec.INSTANCE);
        emMessageChannel = new BasicMessageChannel<>(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "tech.welridex.tuner/em_message_channel", StandardMessageCodec.INSTANCE);
        metronomeMessageChannel = new BasicMessageChannel<>(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "tech.welridex.tuner/metronome_message_channel", StandardMessageCodec.INSTANCE);
        bizMessageChannel = new BasicMessageChannel<>(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "tech.welridex.tuner/biz_message_channel", StandardMessageCodec.INSTANCE);
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "tech.welridex.tuner/method_channel")
                .setMethodCallHandler((call, result) -> {
                    switch (call.method) {
                        case "initTuner":
                            result.success(true);
                            break;
                        case "startTuner":
                            // Restarts the input only after a stopTuner command. Otherwise the
                            // answer is true and nothing else happens.
                            if (tunerStopped) {
                                if (null != tunerController) {
                                    tunerController.start();
                                }
                            }
                            result.success(true);
                            break;
                        case "stopTuner":
                            if (tunerController != null) {
                                tunerController.resume();
                                tunerController.stop();
                                // Lets a later startTuner command start the input again.
                                tunerStopped = true;
                            }
                            result.success(true);
                            break;
                        case "resumeTuner":
                            if (tunerController != null) {
                                tunerController.resume();
                            }
                            result.success(true);
                            break;
                        case "pauseTuner":
                            if (tunerController != null) {
                                tunerController.pause();
                            }
                            result.success(true);
                            break;
                        case "playInstrumentSound":
                            try {
                                // call.argument is unchecked, so a wrong argument type shows up as
                                // an exception here and is only logged.
                                NoteSoundPlayer.getInstance().playNote(call.argument("instrumentType"), call.argument("keyNumber"));
                            } catch (Exception e) {
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            result.success(true);
                            break;
                        case "stopInstrumentSound":
                            try {
                                NoteSoundPlayer.getInstance().stopNote();
                            } catch (Exception e) {
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            result.success(true);
                            break;
                        case "playCorrectSound":
                            try {
                                CorrectSoundPlayer.getInstance().playCorrect();
                            } catch (Exception e) {
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            result.success(true);
                            break;
                        case "setMetronomeTempoBPM":
                            try {
                                // Tempo and pattern go to both engines. metronome is the one
                                // playing now, and audioEngine is what resetMetronome copies from
                                // on the next stop.
                                audioEngine.setTempoBpm(call.argument("tempoBPM"));
                                metronome.setTempoBpm(call.argument("tempoBPM"));
                                // The pattern, vibrate and flash arguments are optional, and a
                                // null leaves the current value. An exception ends the remaining
                                // steps, so a bad tempo also skips the pattern and the flags.
                                String mbpJson = call.argument("mbp");
                                if (mbpJson != null) {
                                    // The JSON string is decoded into a TuningConfig, which both
                                    // engines take as their beat pattern.
                                    TuningConfig musicBeatPattern = JsonCodec.fromJson(mbpJson, TuningConfig.class);
                                    audioEngine.setBeatPattern(musicBeatPattern);
                                    metronome.setBeatPattern(musicBeatPattern);
                                }
                                Integer vibrateFlag = call.argument("v");
                                if (vibrateFlag != null) {
                                    vibrateOnBeat = vibrateFlag;
                                }
                                Integer flashFlag = call.argument("f");
                                if (flashFlag != null) {
                                    flashOnBeat = flashFlag;
                                }
                            } catch (Exception e) {
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            result.success(true);
                            break;
                        case "checkCameraPermission":
                            onCameraPermissionChecked();
                            result.success(true);
                            break;
                        case "startMetronome":
                            // startMetronome stops and resets first, so calling it while playing
                            // restarts from a fresh copy.
                            startMetronome();
                            result.success(true);
                            break;
                        case "stopMetronome":
                            stopMetronome();
                            result.success(true);
                            break;
                        case "openAppStore":
                            try {
                                // The appStoreUrl argument is treated as a package name. An
                                // installed app is launched and the answer is false; otherwise its
                                // store page opens and the answer is true. An exception answers
                                // false.
                                String packageName = call.argument("appStoreUrl");
                                boolean hasApp = AppChecker.isAppInstalled(packageName, this.getContext());
                                if (hasApp) {
                                    launchApp(packageName);
                                    result.success(false);
                                } else {
                                    openMarket(packageName);
                                    result.success(true);
                                }
                            } catch (Exception e) {
                                result.success(false);
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            break;
                        case "openMp":
                            try {
                                String appId = call.argument("appId");
                                // launchMiniProgram returns silently when no WeChat app id is
                                // configured, so true is still answered in that case.
                                launchMiniProgram(appId);
                                result.success(true);
                            } catch (Exception e) {
                                result.success(false);
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            break;
                        case "moveTaskToBack":
                            // Moves the whole task to the background without finishing the
                            // activity.
                            moveTaskToBack(true);
                            result.success(true);
                            break;
                        case "getLastVersionConfig":
                            // A JSON string built from the cached custom tuning and sort list; see
                            // buildConfigJson.
                            result.success(buildConfigJson());
                            break;
                        case "adClickEvent":
                            try {
                                String eventId = call.argument("eventId");
                                String aid = call.argument("aid");
                                logEvent(eventId, aid);
                            } catch (Exception e) {
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            result.success(true);
                            break;
                        case "reportCrash":
                            try {
                                String crashInfo = call.argument("crashInfo");
                                // Crash reports pass "1" and error reports pass "0" as the second
                                // argument. A failure to report is swallowed without logging.
                                AdLogger.report(crashInfo, "1");
                            } catch (Exception ignored) {
                            }
                            result.success(true);
                            break;
                        case "reportError":
                            try {
                                String errorInfo = call.argument("errorInfo");
                                AdLogger.report(errorInfo, "0");
                            } catch (Exception ignored) {
                            }
                            result.success(true);
                            break;
                        case "isTbInst":
                            // Answers the AppState flags as they stand, with no package check made
                            // here.
                            result.success(AppState.tbInstalled);
                            break;
                        case "isJdInst":
                            result.success(AppState.jdInstalled);
                            break;
                        case "openApp":
                            try {
                                AppLauncher.openApp(this, call.argument("url"));
                                result.success(true);
                            } catch (Exception e) {
                                result.success(false);
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            break;
                        case "tuneFinish":
                            // These four ad triggers differ only in their config flag and delay.
                            // All of them use handler code 3, so a newer trigger replaces a
                            // pending one.
                            scheduleTfiAd();
                            result.success(true);
                            break;
                        case "eCtp":
                            scheduleCtiAd();
                            result.success(true);
                            break;
                        case "eMp":
                            scheduleMdAd();
                            result.success(true);
                            break;
                        case "diwB":
                            scheduleBdAd();
                            result.success(true);
                            break;
                        case "getInstructionVideoUrl":
                            // Starts as an empty string and takes AppConfig.idu only when it is
                            // non-empty, so Dart never receives null.
                            String videoUrl = "";
                            try {
                                if (!TextUtils.isEmpty(AppConfig.idu)) {
                                    videoUrl = AppConfig.idu;
                                }
                            } catch (Exception e) {
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            if (null == videoUrl) {
                                videoUrl = "";
                            }
                            result.success(videoUrl);
                            break;
                        case "getTipsText":
                            // Same fallback as the video URL: the configured text when it is
                            // non-empty, otherwise an empty string.
                            String tipsText = "";
                            try {
                                if (!TextUtils.isEmpty(AppConfig.tbtt)) {
                                    tipsText = AppConfig.tbtt;
                                }
                            } catch (Exception e) {
                                LogUtil.error(UuidUtils.stackTraceToString(e));
                            }
                            if (null == tipsText) {
                                tipsText = "";
                            }
                            result.success(tipsText);
                            break;
                        case "getBannerDisplayInfo":
                            // A list of up to three booleans; see getBannerDisplayInfo for their
                            // order and values.
                            result.success(getBannerDisplayInfo());
                            break;
                        case "openNativeWeb":
                            openNativeWeb(call.argument("url"));
                            result.success(true);
                            break;
                        case "isNeedShowMicPermissionPage":
                            result.success(showMicPermissionPage);
                            break;
                        case "checkMicPermission":
                            // Rechecks with autoStart on, so a missing permission can lead to a
                            // new request or to the dialog.
                            checkMicPermissionState();
                            result.success(true);
                            break;
                        case "showMicPermission":
                            // Passing false means that choosing to deny only closes the dialog and
                            // does not start the tuner.
                            showPermissionDialog(false);
                            result.success(true);
                            break;
                        case "isNeedShowMicPermissionWarn":
                            // Answers with bizStartSent. This is set once askPermissionOrStart finds a
                            // request made within the last ten minutes and does not ask again.
                            result.success(bizStartSent);
                            break;
                        case "checkIfMicPermissionGranted":
                            // A live check, unlike showMicPermissionPage, which is fixed during
                            // engine setup.
                            result.success(hasAllPermissions());
                            break;
                        case "gotoPermissionSettingPage":
                            ErrorLogger.openPermissionSettings(this);
                            result.success(true);
                            break;
                        default:
                            result.notImplemented();
                    }
                });

        // WeChat is registered only when an app id is configured; launchMiniProgram checks the
        // same value.
        if (!TextUtils.isEmpty(AppConfig.wai)) {
            registerWxApp();
        }
        // Runs last, so the channels already exist before any biz message or ad scheduling. With
        // permission it starts the tuner. Without it, the automatic ask is skipped when Dart will
        // show its own permission page.
        handlePermissionResult(micPermissionGranted, !showMicPermissionPage);
    }

    /**
     * allGranted starts the tuner directly. Otherwise autoStart decides whether askPermissionOrStart
     * runs at all.
     */
    private void handlePermissionResult(boolean allGranted, boolean autoStart) {
        if (allGranted) {
            startTuner();
        } else {
            if (autoStart) {
                askPermissionOrStart();
            }
        }
    }

    /**
     * When AppState reports a failed connection, the fail count in CacheManager goes up by one; a
     * good connection resets it to 0. When it reaches 3 (for example, stored 2 plus this failure),
     * the tuner input is stopped. A dialog that cannot be cancelled then offers only OK, which
     * kills the process.
     */
    private void checkConnection() {
        // Posted to the UI thread because the call comes from the io thread in
        // checkConnectionAfterDelay and may show a dialog.
        runOnUiThread(() -> {
            if (AppState.isConnectionFailed()) {
                int failCount = CacheManager.getInstance().getConnectFailCount();
                failCount++;
                CacheManager.getInstance().setConnectFailCount(failCount);
                if (failCount >= 3) {
                    if (tunerController != null) {
                        try {
                            tunerController.stop();
                        } catch (Exception e) {
                            LogUtil.error(UuidUtils.stackTraceToString(e));
                        }
                    }
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.canNotConnectToServer))
                            .setMessage(getString(R.string.pleaseCheckYourNetWork))
                            .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> {
                                exitApp();
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            } else {
                CacheManager.getInstance().setConnectFailCount(0);
            }
        });
    }

    /**
     * metronome.start runs on an io thread, and its result and any error are ignored.
     * stopMetronome replaces the field first, and fromCallable reads it only on subscription, so
     * the new copy is the one started.
     */
    private void startMetronome() {
        stopMetronome();
        Observable.fromCallable(() -> metronome.start())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                }, e -> {
                });
    }

    /**
     * Stops the current engine; resetMetronome then clears it and puts a fresh copy of audioEngine
     * in its place.
     */
    private void stopMetronome() {
        metronome.stop();
        resetMetronome();
    }

    private void launchApp(String packageName) {
        try {
            // A failure to resolve or start the launch intent is caught and logged, and the
            // caller's answer is unaffected.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    private void openMarket(String packageName) {
        // The package name is appended to the market details URI. If no installed app handles that
        // URI, startActivity throws ActivityNotFoundException, which is logged.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * Waits 2000 ms on an io thread, then calls checkConnection, which moves back to the UI thread
     * itself. The observable never emits, so the subscriber does nothing, and an interrupted sleep
     * skips the check.
     */
    private void checkConnectionAfterDelay() {
        Observable
                .create(emitter -> {
                    try {
                        Thread.sleep(2000);
                        checkConnection();
                    } catch (Exception ignored) {
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                });
    }

    private void exitApp() {
        // Kills this process at once, so lifecycle callbacks such as onDestroy do not run.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Registers the configured app id with the WeChat SDK, and registers it again each time WeChat
     * broadcasts its refresh action.
     */
    private void registerWxApp() {
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wai, true);
        wxApi.registerApp(AppConfig.wai);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp(AppConfig.wai);
            }
        };
        wxReceiver = receiver;
        // WeChat sends the broadcast, so from Android 13 the receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }
    }

    private void requestMicPermission() {
        // The time is stored before asking, so askPermissionOrStart can tell whether a request was made
        // within the last ten minutes. Request code 258 is matched in onRequestPermissionsResult.
        CacheManager.getInstance().setPermissionRequestTime(System.currentTimeMillis());
        ActivityCompat.requestPermissions(this, requiredPermissions, 258);
        try {
            // Tells Dart with biz code 1 that the system request is on screen; a failed send is
            // only logged.
            bizMessageChannel.send(new HashMap<String, Object>() {{
                put("biz", 1);
            }});
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * startTunerOnDeny is true on the automatic path from askPermissionOrStart and false when Dart
     * asks through showMicPermission. Any failure to build or show the dialog is logged and
     * nothing else happens.
     */
    private void showPermissionDialog(boolean startTunerOnDeny) {
        try {
            NormalDialog alertDialog = new NormalDialog(this);
            // The first callback dismisses and, only when startTunerOnDeny is true, starts the tuner. The
            // second dismisses and opens the permission settings. Touches outside the dialog are
            // ignored.
            alertDialog.style(NormalDialog.STYLE_TWO)
                    .btnText(getString(R.string.denialAnyway), getString(R.string.grant))
                    .btnTextColor(getResources().getColor(R.color.greyboard), Color.BLACK)
                    .titleTextSize(20)
                    .title(getString(R.string.warning))
                    .titleTextColor(Color.BLACK)
                    .contentTextSize(16)
                    .contentGravity(Gravity.LEFT)
                    .content(getString(R.string.areYouSureDontGrantPermission))
                    .setOnBtnClickL(() -> {
                        alertDialog.dismiss();
                        if (startTunerOnDeny) {
                            startTuner();
                        }
                    }, () -> {
                        alertDialog.dismiss();
                        ErrorLogger.openPermissionSettings(this);
                    });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * Example: a request stored 5 minutes ago is 300000 ms old, within the 600000 ms window, so no
     * new request is made. Dart gets biz code 0, and either the tuner starts without permission
     * when AppConfig.bt is "1" or the dialog is shown. A stored time of 0 counts as never asked.
     */
    private void askPermissionOrStart() {
        // 距上次申请麦克风权限超过 10 分钟（或从未申请）时重新申请
        if (CacheManager.getInstance().getPermissionRequestTime() == 0 || (System.currentTimeMillis() - CacheManager.getInstance().getPermissionRequestTime() > 600000)) {
            uiHandler.removeMessages(6);
            // The request is debounced: a pending one is dropped, and the new one fires after one
            // second on the main looper.
            uiHandler.sendEmptyMessageDelayed(6, 1000);
        } else {
            reportBizStart();
            if ("1".equals(AppConfig.bt)) {
                startTuner();
            } else {
                showPermissionDialog(true);
            }
        }
    }

    /**
     * Restarts the beat poller. It cancels any old Timer, then runs MetronomeBeatTask after 1000
     * ms and every 8 ms after that, on the Timer's own thread.
     */
    private void startPolling() {
        stopPolling();
        timer = new Timer();
        timer.schedule(new MetronomeBeatTask(), 1000, 8);
    }

    /**
     * Called on the UI thread for type-1 beats while vibrateOnBeat is 1. A missing service or a
     * failure only skips this pulse.
     */
    private void vibrateBeat() {
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // 首参数为等待时间，第二个参数为震动时间，第三个参数为震动哪个值，设置成-1不重复
                v.vibrate(new long[]{0, 100}, -1);
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * Turns the torch on and posts code 1 to turn it off after 100 ms. Removing a pending code 1
     * first lets a new beat restart the 100 ms window, so an older off message cannot arrive
     * early.
     */
    private void pulseTorch() {
        turnOnTorch();
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Uses the first id in the camera list, and does nothing below API 23. A device with no camera
     * or no torch throws, and the exception is logged.
     */
    private void turnOnTorch() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * The counterpart of turnOnTorch, using the same first camera id.
     */
    private void turnOffTorch() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * The event name joins both values: eventId "click" with aid "a1" is sent as "click_a1", and
     * aid is also attached as an attribute.
     */
    private void logEvent(String eventId, String aid) {
        Map<String, Object> map = new HashMap<>();
        map.put("aid", aid);
        MobclickAgent.onEventObject(this, eventId + "_" + aid, map);
    }


    @Override
    protected void onDestroy() {
        // Teardown order: the beat timer goes first so no further ticks are scheduled, then ads,
        // tuner input, the metronome and the WeChat receiver.
        super.onDestroy();
        stopPolling();
        TunerManager.getInstance().destroy();
        if (tunerController != null) {
            tunerController.stop();
        }
        metronome.stop();
        if (wxReceiver != null) {
            unregisterReceiver(wxReceiver);
        }
    }

    /**
     * Timer.cancel stops future runs, but a tick already running finishes. A cancelled Timer
     * cannot be scheduled again, so startPolling always creates a new one.
     */
    private void stopPolling() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The Umeng session pause, paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    /**
     * Schedules an ad display with code 3 after 1000 ms unless the flag is exactly "0"; a null or
     * any other value schedules it.
     */
    private void scheduleMdAd() {
        if (!"0".equals(AppConfig.mdi)) {
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    /**
     * Same pattern as scheduleMdAd, gated by ctiadspy, with a 1000 ms delay.
     */
    private void scheduleCtiAd() {
        if (!"0".equals(AppConfig.ctiadspy)) {
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    /**
     * Same pattern, gated by bdi, with the shortest delay, 800 ms.
     */
    private void scheduleBdAd() {
        if (!"0".equals(AppConfig.bdi)) {
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessageDelayed(3, 800);
        }
    }

    /**
     * Same pattern, gated by tfiadspy, with a 1500 ms delay.
     */
    private void scheduleTfiAd() {
        if (!"0".equals(AppConfig.tfiadspy)) {
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessageDelayed(3, 1500);
        }
    }

    private void scheduleTunerStartAd() {
        // When an ad has been shown, adShown is cleared after 1500 ms, but only if idu is set.
        // Otherwise an ad is shown after 1500 ms unless mpiadspy is "0".
        if (AppState.adShown) {
            if (TextUtils.isEmpty(AppConfig.idu)) {
                return;
            }
            // A pending clear is replaced, so the 1500 ms are counted again from now.
            uiHandler.removeMessages(5);
            uiHandler.sendEmptyMessageDelayed(5, 1500);
        } else {
            if ("0".equals(AppConfig.mpiadspy)) {
                return;
            }
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessageDelayed(3, 1500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Zeroes timing and beat count, sets the tempo to 20 and empties beats on the outgoing engine,
     * so a MetronomeBeatTask tick still holding it finds the list empty. The field then gets a new
     * copy of audioEngine.
     */
    private void resetMetronome() {
        metronome.setElapsedTime(0);
        metronome.setBeatCount(0);
        metronome.setStartTime(0);
        metronome.setTempoBpm(20);
        metronome.beats.clear();
        metronome = audioEngine.copy();
    }

    /**
     * Records, for isNeedShowMicPermissionWarn, that a recent request held back a new one, and
     * sends biz code 0 to Dart.
     */
    private void reportBizStart() {
        bizStartSent = true;
        try {
            bizMessageChannel.send(new HashMap<String, Object>() {{
                put("biz", 0);
            }});
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    private void clearAdShown() {
        AppState.adShown = false;
    }

    /**
     * The order is tdb, mdb, cdb. Each entry is true only for the exact string "1", so null or "0"
     * gives false. If an exception interrupts, a shorter list is returned.
     */
    private List<Boolean> getBannerDisplayInfo() {
        List<Boolean> list = new ArrayList<>();
        try {
            if ("1".equals(AppConfig.tdb)) {
                list.add(true);
            } else {
                list.add(false);
            }
            if ("1".equals(AppConfig.mdb)) {
                list.add(true);
            } else {
                list.add(false);
            }
            if ("1".equals(AppConfig.cdb)) {
                list.add(true);
            } else {
                list.add(false);
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
        return list;
    }

    private void onCameraPermissionChecked() {
    }

    /**
     * Runtime permissions start at API 23; below it they are granted at install, so true is
     * returned. The first permission that is not granted returns false.
     */
    private boolean hasAllPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String requiredPermission : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * AudioEngineInit.init runs before the engine is constructed. The metronome is copied before
     * setBeatCount(4), which is set on audioEngine only. Polling starts here, before the channels
     * exist, but its task sends only while the metronome is playing.
     */
    private void initTuner() {
        AudioEngineInit.init(this);
        audioEngine = new AudioEngine();
        audioEngine.setListener(this);
        metronome = audioEngine.copy();
        startPolling();
        audioEngine.setBeatCount(4);
    }

    private void createTunerController() {
        tunerController = new AudioInput(this, this);
    }

    /**
     * Opens WebViewActivity with the url as the contentUrl extra, using the
     * activity_fade_in_and_zoom and activity_keep transitions.
     */
    private void openNativeWeb(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("contentUrl", url);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
    }

    /**
     * A failed start is logged, and the tuner-start ad is still scheduled.
     */
    private void startTuner() {
        try {
            if (tunerController != null) {
                tunerController.start();
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
        scheduleTunerStartAd();
    }

    /**
     * Always passes autoStart as true, unlike startup, where the permission-page flag can turn it
     * off.
     */
    private void checkMicPermissionState() {
        boolean isAllowed = hasAllPermissions();
        handlePermissionResult(isAllowed, true);
    }

    /**
     * Returned to Dart by getLastVersionConfig.
     */
    public String buildConfigJson() {
        TuningState configModel = new TuningState();
        configModel.custom_tuning = CacheManager.getInstance().getCustomTuning();
        configModel.sort_list = CacheManager.getInstance().getSortList();
        return JsonCodec.toJson(configModel);
    }

    /**
     * Creates a new IWXAPI for each call, sets the release mini program type and uses appId as the
     * request's userName.
     */
    private void launchMiniProgram(String appId) {
        if (TextUtils.isEmpty(AppConfig.wai)) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppConfig.wai);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 258 matches requestMicPermission. After notifying Dart, the state is rechecked with
        // autoStart on, so a denial leads into askPermissionOrStart again.
        switch (requestCode) {
            case 257:
                onCameraPermissionChecked();
                break;
            case 258:
                try {
                    bizMessageChannel.send(new HashMap<String, Object>() {
                        {
                            put("biz", 2);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.error(UuidUtils.stackTraceToString(e));
                }
                checkMicPermissionState();
                break;
        }
    }


    /**
     * A Timer task run every 8 ms. It compares the AudioTrack playback head with the frame of each
     * queued beat and reports the beats the audio has passed. While more than 100 beats are
     * queued, it drops the oldest one per tick.
     */
    public class MetronomeBeatTask extends TimerTask {
        @Override
        public void run() {
            // One engine for the whole tick: stopMetronome may swap in a new one meanwhile.
            AudioEngine metronome = MainActivity.this.metronome;
            try {
                if (metronome.isPlaying()) {
                    AudioTrack audioTrack = metronome.getPlayer().getAudioTrack();
                    int playbackHead = audioTrack.getPlaybackHeadPosition();
                    if (metronome.beats.size() > 100) {
                        metronome.beats.remove(0);
                    }
                    // Walks from newest to oldest. Entries of the current round are dispatched
                    // once the head has passed their frame, entries of later rounds are skipped,
                    // and the first entry from an earlier round ends the walk.
                    for (int i = metronome.beats.size() - 1; i >= 0; i--) {
                        PitchSample pitchSample = metronome.beats.get(i);
                        if (pitchSample.round == metronome.getCurrentRound()) {
                            // Example: a beat at frame 22050 is reported once
                            // getPlaybackHeadPosition returns more than 22050, such as 22100.
                            // onBeatDispatched runs on the Timer thread before the UI post.
                            if (playbackHead > pitchSample.frame) {
                                metronome.onBeatDispatched();
                                runOnUiThread(() -> {
                                    // The channel send and the vibration and torch calls run on
                                    // the UI thread, and the two flags are read at that moment,
                                    // not when the beat was found.
                                    metronomeMessageChannel.send(new MetronomeBeatMessage(this, pitchSample));
                                    if (pitchSample.type == 1) {
                                        if(vibrateOnBeat == 1) {
                                            vibrateBeat();
                                        }
                                        if(flashOnBeat == 1) {
                                            pulseTorch();
                                        }
                                    }
                                });
                            }
                        } else if(pitchSample.round < metronome.getCurrentRound()) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error(UuidUtils.stackTraceToString(e));
            }
        }
    }
}
