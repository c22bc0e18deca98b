/*
 * Drives the Flutter host activity through its method channel the way the Dart side would, while a
 * temporary JSON data file feeds the test server and the microphone plays a 440 Hz tone. Each test
 * first calls startUp, which writes an appConfig and waits for AppState to connect, then
 * startHost, which sets the microphone permission and starts the activity. After that, call and
 * sent talk to the newest host through its engine's DartExecutor. Looper time moves with later,
 * while pitch messages are counted over real time with pitchesWithin. Teardown stops each started
 * host's tuner and destroys its activity, then stops the server and clears the microphone source.
 */
package com.welridex.guitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.e.b.audio.CorrectSoundPlayer;
import com.e.b.music.NoteSoundPlayer;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.welridex.guitartuner.activity.WebViewActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import app.cache.CacheManager;
import io.flutter.embedding.engine.dart.DartExecutor;
import lib.cloud.service.api.model.NoteSequence;
import tech.welridex.tsbe.provider.model.statistics.ReportErrorRequestDTO;
import tech.welridex.tsbe.server.TunerServer;
import tech.welridex.tuner.tuner.MainActivity;
import tech.welridex.tuner.tuner.ad.TunerManager;
import tech.welridex.tuner.tuner.data.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The Flutter host (tech.welridex.tuner.tuner.MainActivity) started as the host starts
 * it, with the Flutter stand-in's messenger acting as the Dart side: it calls the method channel
 * and reads what the host sends. The stand-in server gives the start-up config; the microphone
 * plays a 440 Hz tone.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostTest extends ScreenTest {
    /**
     * Shared prefix of every channel name: call appends "method_channel", and sent appends the
     * channel plus "_message_channel", so "pd" becomes "tech.welridex.tuner/pd_message_channel".
     */
    private static final String CHANNEL = "tech.welridex.tuner/";
    /**
     * Log tag the WeChat SDK writes under; the store and web test reads these entries to tell
     * whether a request reached the SDK's send step.
     */
    private static final String WECHAT = "MicroMsg.SDK.WXApiImplV10";
    /**
     * A fresh folder for each test, so the data file never carries config over from another test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private TunerServer server;
    /**
     * File the server reads its replies from; startUp rewrites it, so config changes within one
     * test reach the running server without a restart.
     */
    private File data;
    /**
     * Newest host from startHost; call and sent always use this one, so starting a second host
     * moves them to it.
     */
    private MainActivity host;

    @Before
    public void serverAndMicrophone() throws Exception {
        data = folder.newFile("data.json");
        server = startServer(data);
        // Tone and amplitude are set before toneMicrophone so the microphone source plays a 440 Hz
        // tone at that level.
        tone = 440;
        amplitude = 12000;
        toneMicrophone();
    }

    @After
    public void stopHosts() {
        // Each MainActivity is told stopTuner through the channel before its controller pauses,
        // stops and destroys it; controllers of other types are only torn down.
        for (ActivityController<?> c : started) {
            if (c.get() instanceof MainActivity) {
                dart((MainActivity) c.get()).invokeMethod(CHANNEL + "method_channel", "stopTuner", null);
            }
            c.pause().stop().destroy();
        }
        // Cleared so controllers from this test are not torn down again.
        started.clear();
        server.stop();
        ShadowAudioRecord.clearSource();
    }

    /** The app's start-up with this config on the server (' stands for "), awaited. */
    private void startUp(String appConfig) throws Exception {
        // The quotes are swapped after concatenation, so startUp("{}") writes {"appConfig":{}} to
        // the file.
        Files.write(data.toPath(), ("{'appConfig':" + appConfig + "}").replace('\'', '"').getBytes());
        // init begins loading the config; waitFor polls up to 5 s, and the assertion fails the
        // test if the connection is still marked failed after that.
        AppState.init(app);
        waitFor(5000, () -> !AppState.isConnectionFailed());
        assertFalse(AppState.isConnectionFailed());
    }

    private MainActivity startHost(boolean micGranted) {
        // The grant or denial is set before the activity is built, so the host sees it from its
        // first lifecycle calls.
        if (micGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        }
        host = start(MainActivity.class, new Intent(app, MainActivity.class));
        return host;
    }

    private static DartExecutor dart(MainActivity host) {
        return host.getFlutterEngine().getDartExecutor();
    }

    /** Dart calls the method with these key, value pairs and gets the answer. */
    private Object call(String method, Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments come as alternating key and value, e.g. ("instrumentType", 0, "keyNumber", 33)
        // gives {instrumentType=0, keyNumber=33}; an odd count throws on args[i + 1], and no
        // arguments gives an empty map, not null.
        for (int i = 0; i < args.length; i += 2) {
            arguments.put((String) args[i], args[i + 1]);
        }
        DartExecutor.Answer answer = dart(host).invokeMethod(CHANNEL + "method_channel", method, arguments);
        // The method name is the failure message, so a host that never answered shows which call
        // hung.
        assertTrue(method, answer.answered);
        // A not-implemented answer becomes the string "not implemented", so tests compare it like
        // any other value.
        return answer.notImplemented ? "not implemented" : answer.value;
    }

    private List<Object> sent(String channel) {
        // The list holds every message this host has sent on that channel so far, so counts taken
        // at two moments must be subtracted.
        return dart(host).messages(CHANNEL + channel + "_message_channel");
    }

    /** Runs what the main looper has due within ms, without waiting. */
    private static void later(long ms) {
        // Advances the shadow looper's clock, so delayed tasks run at once; tests use later(1100)
        // to reach the host's delayed permission request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Pitch messages that arrive within ms of real time. */
    private int pitchesWithin(long ms) throws InterruptedException {
        // The always-false condition makes waitFor spend the full ms of real time; with 12
        // messages before and 20 after, the result is 8.
        int before = sent("pd").size();
        waitFor(ms, () -> false);
        return sent("pd").size() - before;
    }

    private static Button button(Dialog dialog, String text) {
        // Searches the dialog's whole window for a button with exactly this text; null means none
        // was found.
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        // Depth-first over the children; the instanceof check in the loop condition stops the loop
        // at leaf views, and the first match is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }


    @Test
    public void toneReachesDartAndTheTunerPausesStopsAndStartsAgain() throws Exception {
        startUp("{}");
        startHost(true);
        // Waits up to 3 s for the first pitch message, then checks it reports about 440 Hz (within
        // 1) and pitch 57 (within 0.05).
        waitFor(3000, () -> !sent("pd").isEmpty());
        Map<?, ?> pitch = (Map<?, ?>) sent("pd").get(0);
        assertEquals(440.0, (Double) pitch.get("frequency"), 1.0);
        assertEquals(57.0, (Double) pitch.get("pitch"), 0.05);

        assertEquals(true, call("pauseTuner"));
        // A short wait lets messages already in flight arrive, so the following count covers only
        // the paused time.
        waitFor(100, () -> false);
        assertEquals(0, pitchesWithin(500));
        call("resumeTuner");
        assertTrue(pitchesWithin(1000) > 0);
        call("stopTuner");
        waitFor(100, () -> false);
        assertEquals(0, pitchesWithin(500));
        // Only pauseTuner and startTuner have their answers checked; resumeTuner and stopTuner are
        // judged by the pitch counts alone.
        assertEquals(true, call("startTuner"));
        assertTrue(pitchesWithin(1500) > 0);

        // Closing the screen releases the microphone.
        started.remove(0).pause().stop().destroy();
        waitFor(100, () -> false);
        assertEquals(0, pitchesWithin(500));
    }

    @Test
    public void soundsOfBothInstrumentsAndTheSuccessSound() throws Exception {
        startUp("{}");
        startHost(true);
        // The two instrument types pick different samples: type 0 with key 33 plays R.raw.a2, and
        // type 1 with key 48 plays R.raw.uc5.
        assertEquals(true, call("playInstrumentSound", "instrumentType", 0, "keyNumber", 33));
        assertTrue(shadowOf(soundPool(NoteSoundPlayer.getInstance())).wasResourcePlayed(R.raw.a2));
        call("playInstrumentSound", "instrumentType", 1, "keyNumber", 48);
        assertTrue(shadowOf(soundPool(NoteSoundPlayer.getInstance())).wasResourcePlayed(R.raw.uc5));
        assertEquals(true, call("stopInstrumentSound"));
        // Clearing first means wasResourcePlayed proves that this call played the success sound,
        // not an earlier one.
        shadowOf(soundPool(CorrectSoundPlayer.getInstance())).clearPlayed();
        assertEquals(true, call("playCorrectSound"));
        assertTrue(shadowOf(soundPool(CorrectSoundPlayer.getInstance())).wasResourcePlayed(R.raw.correct));
    }

    @Test
    public void refusedMicrophoneIsAskedForThenWarnedAbout() throws Exception {
        startUp("{}");
        // A request time of 0 puts the last request far in the past, so the host asks again.
        CacheManager.getInstance().setPermissionRequestTime(0);
        startHost(false);
        // Nothing is asked at start; after 1.1 s of looper time the request with code 258 appears.
        assertNull(shadowOf(host).getLastRequestedPermission());
        later(1100);
        assertEquals(258, shadowOf(host).getLastRequestedPermission().requestCode);
        // The host stores the moment of the request, which must be within the last 5 s.
        assertTrue(System.currentTimeMillis() - CacheManager.getInstance().getPermissionRequestTime() < 5000);
        assertEquals(false, call("isNeedShowMicPermissionWarn"));

        // The denial is delivered directly; the host then sends biz 1, 2 and 0 in that order and
        // shows its warning dialog.
        host.onRequestPermissionsResult(258, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[{biz=1}, {biz=2}, {biz=0}]", sent("biz").toString());
        assertEquals(true, call("isNeedShowMicPermissionWarn"));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The grant button dismisses the warning and opens the app-details settings page for this
        // package.
        button(warning, host.getString(R.string.grant)).performClick();
        assertFalse(warning.isShowing());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Dart can also open the same settings page directly.
        assertEquals(true, call("gotoPermissionSettingPage"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedAgainWithinTenMinutesStartsAnywayOrAsksAgainLater() throws Exception {
        startUp("{'bt':'0'}");
        // A request one minute (60000 ms) ago is inside the window, so no request follows and only
        // biz 0 is sent.
        CacheManager.getInstance().setPermissionRequestTime(System.currentTimeMillis() - 60000);
        startHost(false);
        later(1100);
        assertNull(shadowOf(host).getLastRequestedPermission());
        assertEquals("[{biz=0}]", sent("biz").toString());
        // No pitches arrive until a button is chosen.
        assertEquals(0, sent("pd").size());
        Dialog warning = ShadowDialog.getLatestDialog();
        // The "anyway" button closes the warning, and the tuner then starts and sends pitches.
        button(warning, host.getString(R.string.denialAnyway)).performClick();
        assertFalse(warning.isShowing());
        waitFor(3000, () -> !sent("pd").isEmpty());
        assertFalse(sent("pd").isEmpty());

        // Dart's own warning: the dialog without the tuner start.
        assertEquals(true, call("showMicPermission"));
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != warning && second.isShowing());

        // With bt 1 the next host starts its tuner without a new dialog: the latest dialog is
        // still the one Dart opened.
        startUp("{'bt':'1'}");
        // Replaces host, so call and sent now talk to this new host, whose pitch list starts
        // empty.
        startHost(false);
        assertEquals(second, ShadowDialog.getLatestDialog());
        waitFor(3000, () -> !sent("pd").isEmpty());
        assertFalse(sent("pd").isEmpty());

        // 601000 ms is ten minutes and one second, past the window, so the host asks again and
        // sends only biz 1.
        CacheManager.getInstance().setPermissionRequestTime(System.currentTimeMillis() - 601000);
        startHost(false);
        later(1100);
        assertEquals(258, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals("[{biz=1}]", sent("biz").toString());
    }

    @Test
    public void dartPermissionPageWhenTheServerAsksForIt() throws Exception {
        // With ttd 1 the host leaves permission to the Dart page: it makes no native request and
        // sends no biz message.
        startUp("{'ttd':'1'}");
        startHost(false);
        assertEquals(true, call("isNeedShowMicPermissionPage"));
        assertEquals(false, call("checkIfMicPermissionGranted"));
        later(1100);
        assertNull(shadowOf(host).getLastRequestedPermission());
        assertEquals(0, sent("biz").size());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(true, call("checkIfMicPermissionGranted"));
        // Granting alone does not start the tuner; pitches begin only after checkMicPermission.
        assertEquals(0, pitchesWithin(300));
        assertEquals(true, call("checkMicPermission"));
        waitFor(3000, () -> !sent("pd").isEmpty());
        assertFalse(sent("pd").isEmpty());

        startUp("{'ttd':'0'}");
        startHost(false);
        assertEquals(false, call("isNeedShowMicPermissionPage"));
    }

    @Test
    public void serverConfigReachesDartAndReportsReachTheServer() throws Exception {
        // With the four zero flags the event methods ask for no ad; the later config omits them,
        // and then each method asks for exactly one ad within 1600 ms of looper time.
        startUp("{'idu':'http://127.0.0.1/video','tbtt':'Tune low to high','tdb':'1','mdb':'0','cdb':'1',"
                + "'tfiadspy':'0','ctiadspy':'0','mdi':'0','bdi':'0','mpiadspy':'0'}");
        startHost(true);
        assertEquals("http://127.0.0.1/video", call("getInstructionVideoUrl"));
        assertEquals("Tune low to high", call("getTipsText"));
        // The three booleans follow the tdb, mdb and cdb values '1', '0', '1'.
        assertEquals(Arrays.asList(true, false, true), call("getBannerDisplayInfo"));

        int asked = TunerManager.getInstance().adsAsked;
        for (String method : new String[]{"tuneFinish", "eCtp", "eMp", "diwB"}) {
            assertEquals(true, call(method));
        }
        later(2000);
        assertEquals(asked, TunerManager.getInstance().adsAsked);

        // AppState is loaded again while the same host keeps running, and the host reads the new
        // config: the video URL is now empty.
        startUp("{'idu':''}");
        assertEquals("", call("getInstructionVideoUrl"));
        for (String method : new String[]{"tuneFinish", "eCtp", "eMp", "diwB"}) {
            call(method);
            later(1600);
            // ++asked makes each method raise the count by exactly one, and the method name tells
            // which one did not.
            assertEquals(method, ++asked, TunerManager.getInstance().adsAsked);
        }

        assertEquals(true, call("reportCrash", "crashInfo", "Null check operator"));
        // Each report is awaited before the next is sent, so the server's list has a fixed order:
        // the crash as type 1, then the error as type 0.
        waitFor(3000, () -> server.getErrorReports().size() == 1);
        assertEquals(true, call("reportError", "errorInfo", "Bad state"));
        waitFor(3000, () -> server.getErrorReports().size() == 2);
        StringBuilder reports = new StringBuilder();
        for (ReportErrorRequestDTO report : server.getErrorReports()) {
            reports.append(report.type).append(' ').append(report.info).append('|');
        }
        assertEquals("1 Null check operator|0 Bad state|", reports.toString());
    }

    @Test
    public void failedConnectionsCountUntilTheThirdEndsTheApp() throws Exception {
        startUp("{}");
        // With the count at 2, a successful start-up resets it to 0 and shows no dialog.
        CacheManager.getInstance().setConnectFailCount(2);
        startHost(true);
        waitFor(5000, () -> CacheManager.getInstance().getConnectFailCount() == 0);
        assertEquals(0, CacheManager.getInstance().getConnectFailCount());
        assertNull(ShadowDialog.getLatestDialog());

        CacheManager.getInstance().setConnectFailCount(1);
        // Binding a port and then closing the socket leaves a loopback port with nothing
        // listening, so connections are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ApiClient.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        AppState.init(app);
        startHost(true);
        // The failed start-up only raises the count from 1 to 2, with no dialog.
        waitFor(5000, () -> CacheManager.getInstance().getConnectFailCount() == 2);
        assertEquals(2, CacheManager.getInstance().getConnectFailCount());
        assertNull(ShadowDialog.getLatestDialog());

        startHost(true);
        // The next failure reaches 3 and shows the can't-connect dialog; the process is killed
        // only after its positive button is clicked.
        waitFor(5000, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, CacheManager.getInstance().getConnectFailCount());
        assertEquals(host.getString(R.string.canNotConnectToServer), shadowOf(dialog).getTitle().toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void otherAppsStoreMiniProgramAndWebPage() throws Exception {
        // Both packages are installed, but only com.example.store gets a launcher activity.
        for (String name : new String[]{"com.taobao.taobao", "com.example.store"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, launcher);
        startUp("{}");
        startHost(true);
        assertEquals(true, call("isTbInst"));
        assertEquals(false, call("isJdInst"));

        // openAppStore answers false when it launches an installed app's launcher activity, and
        // true when it falls back to a market details link for an absent package.
        assertEquals(false, call("openAppStore", "appStoreUrl", "com.example.store"));
        assertEquals(store, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(true, call("openAppStore", "appStoreUrl", "com.example.absent"));
        assertEquals("market://details?id=com.example.absent", shadowOf(app).getNextStartedActivity().getDataString());

        // openApp sends ACTION_VIEW with the given URL as data.
        assertEquals(true, call("openApp", "url", "taobao://item.taobao.com/item.htm?id=1"));
        Intent deepLink = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " taobao://item.taobao.com/item.htm?id=1", deepLink.getAction() + " " + deepLink.getDataString());

        assertEquals(true, call("openNativeWeb", "url", "http://127.0.0.1/pages/help.html"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/pages/help.html", web.getStringExtra("contentUrl"));

        assertEquals(true, call("moveTaskToBack"));
        assertTrue(shadowOf(host).isTaskMovedToBack());

        // The WeChat SDK is real; no WeChat is installed in the host, so it refuses each request.
        assertEquals(true, call("openMp", "appId", "gh_0123456789ab"));
        assertTrue(ShadowLog.getLogsForTag(WECHAT).isEmpty());
        startUp("{'wai':'wx0123456789abcdef'}");
        // As on a device from Android 14, a receiver for another app's broadcast must say it is exported.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            startHost(true);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // The host with a wai registers a receiver for this action, checked as the first
        // registered receiver.
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP",
                shadowOf(app).getRegisteredReceivers().get(0).intentFilter.getAction(0));
        assertEquals(true, call("openMp", "appId", "gh_0123456789ab"));
        List<ShadowLog.LogItem> wechat = ShadowLog.getLogsForTag(WECHAT);
        assertTrue(wechat.get(wechat.size() - 1).msg.startsWith("sendReq failed"));
        // Index 1 is the second host started in this test; destroying it unregisters its receiver.
        started.remove(1).pause().stop().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void lastVersionConfigHoldsTheSavedTuningsAndTheirOrder() throws Exception {
        NoteSequence dropD = new NoteSequence();
        dropD.id = "u1";
        dropD.type = 2;
        dropD.it = 0;
        dropD.n = "Drop D";
        // Six key numbers make up the saved tuning's notes.
        dropD.knl = Arrays.asList(26, 33, 38, 43, 47, 52);
        CacheManager.getInstance().addTuning(dropD);
        CacheManager.getInstance().setTuningOrder(Arrays.asList(dropD));
        startUp("{}");
        startHost(true);
        // Gson reads JSON numbers into a Map as doubles, so the expected text shows 2.0 and 26.0.
        Map<?, ?> config = new Gson().fromJson((String) call("getLastVersionConfig"), Map.class);
        assertEquals("[{id=u1, type=2.0, knl=[26.0, 33.0, 38.0, 43.0, 47.0, 52.0], it=0.0, n=Drop D}]",
                config.get("custom_tuning").toString());
        assertEquals("[u1]", config.get("sort_list").toString());
    }

    @Test
    public void adClickGoesToAnalyticsAndUnknownMethodsAreNotImplemented() throws Exception {
        startUp("{}");
        startHost(true);
        // Cleared so index 0 is this call's event; the event name joins eventId and aid as
        // "banner_click_7".
        MobclickAgent.events.clear();
        assertEquals(true, call("adClickEvent", "eventId", "banner_click", "aid", "7"));
        assertEquals("banner_click_7 {aid=7}", MobclickAgent.events.get(0)[0] + " " + MobclickAgent.events.get(0)[1]);
        // A method the host does not handle comes back as not implemented.
        assertEquals("not implemented", call("playChord"));
    }
}
