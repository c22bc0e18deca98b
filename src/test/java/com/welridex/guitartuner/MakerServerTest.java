/*
 * Exercises the feedback, banner, settings-menu ad, download and report paths against the test
 * server, whose replies come from a JSON data file that serve rewrites. Setup swaps RxJava's io
 * scheduler for trampoline so background calls run on the calling thread, and clears
 * FileProvider's static cache; teardown stops the server and resets RxJava. launch sets
 * preferences, tuning mode and microphone grant, runs LaunchActivity and SplashActivity and
 * returns the main screen's intent, which open starts. Downloads run on plain threads, so
 * clickAndAwaitDownload joins them before apk, assertInstallerGetsApk and assertClick check the
 * results.
 */
package com.welridex.guitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.e.b.launch.LaunchActivity;
import com.e.b.view.BannerAdView;
import com.sun.net.httpserver.HttpServer;
import com.tuner.app.settings.AppSettings;
import com.welridex.guitartuner.activity.SplashActivity;
import com.welridex.guitartuner.activity.WebViewActivity;
import com.welridex.guitartuner.data.DeviceInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.api.ApiClient;
import app.api.ConfigApi;
import app.api.FeedbackApi;
import app.cache.AppFlags;
import app.cache.CacheManager;
import app.config.ConfigStore;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import tech.welridex.tsbe.provider.model.statistics.ReportAdClickRequestDTO;
import tech.welridex.tsbe.provider.model.statistics.ReportTuningModeRequestDTO;
import tech.welridex.tsbe.server.TunerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback thread and its unread badge, the remote config and banners, the settings-menu ad,
 * the app download, and the click and tuning reports against the stand-in server; the
 * client's error paths. Background calls run at once (io scheduler); results come via the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MakerServerTest extends ScreenTest {
    /**
     * Bytes served as files/app.apk; apk() returns their MD5, and the installer's file must report
     * their length.
     */
    private static final byte[] APK = "PK metronome".getBytes();
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private TunerServer server;
    private File data;
    /**
     * Base URL saved before any test changes ApiClient.baseUrl; the page and file URLs are built
     * from it, and the last test restores it.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        data = folder.newFile("data.json");
        server = startServer(data);
        base = ApiClient.baseUrl;
        // Trampoline runs each io task on the calling thread at once, so a network call ends
        // before the click or start that made it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Static flag reset so an unread reply from an earlier test does not show a badge here.
        AppFlags.hasUnreadFeedback = false;
        // FileProvider caches its folders in a static; each test has its own files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
        RxJavaPlugins.reset();
    }

    /** Writes the server's data file; ' stands for ". */
    private void serve(String json) throws Exception {
        Files.write(data.toPath(), json.replace('\'', '"').getBytes());
    }

    /** LaunchActivity and the splash (policy accepted before); returns the main screen's intent. */
    private Intent launch(int tuningMode) {
        // commit writes synchronously, so LaunchActivity already reads false for "fs".
        app.getSharedPreferences("welridex", Activity.MODE_PRIVATE).edit().putBoolean("fs", false).commit();
        CacheManager.getInstance().setTuningMode(tuningMode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // LaunchActivity's started intent starts SplashActivity, whose started intent is returned;
        // the main screen itself is left for open.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity open(Intent intent) throws Exception {
        // The activity class is loaded by name from the intent; asSubclass throws if it is not an
        // Activity.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return start(type.asSubclass(Activity.class), intent);
    }

    private Activity openNext() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    private static View row(ListView list, int row) {
        // A fresh row from the adapter with no view to reuse, so it reflects the adapter's current
        // state.
        return list.getAdapter().getView(row, null, list);
    }

    private static int dot(ListView list, int row) {
        return row(list, row).findViewById(R.id.cellUnreadNoticeImageView).getVisibility();
    }

    private static int dot(Activity screen) {
        return screen.findViewById(R.id.unreadNoticeImageView).getVisibility();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks, then waits for the download threads (AppLauncher) the click started. */
    private static void clickAndAwaitDownload(View view) throws Exception {
        // Threads alive before the click; afterwards each new one with the default "Thread-" name
        // is joined for at most 10 s.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        view.performClick();
        // Idling first lets posted click work start its threads; idling after the joins delivers
        // their posted results.
        ShadowLooper.idleMainLooper();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void assertClick(int index, String adType, String adId) {
        ReportAdClickRequestDTO click = server.getAdClicks().get(index);
        // Type, id and a click count of 1 are compared as one string, so a failure shows all
        // three.
        assertEquals(adType + " " + adId + " 1", click.adType + " " + click.adId + " " + click.clickTimes);
    }

    /** Puts APK on the server as files/app.apk; returns its MD5. */
    private String apk() throws Exception {
        new File(folder.getRoot(), "files").mkdir();
        Files.write(new File(folder.getRoot(), "files/app.apk").toPath(), APK);
        // BigInteger(1, …) reads the digest as positive, and %032x pads it to 32 hex digits,
        // keeping leading zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));
    }

    /** The installer got the downloaded APK (name and size) through the app's FileProvider. */
    private void assertInstallerGetsApk(String appId) throws Exception {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Querying a FileProvider URI with no projection gives the display name in column 0 and
        // the size in column 1.
        try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(appId + ".apk " + APK.length, file.getString(0) + " " + file.getLong(1));
        }
    }

    @Test
    public void feedbackScreenShowsTheThreadSendsAndHandlesRefusals() throws Exception {
        Intent main = launch(0);
        // Replies are keyed by this device's id; serving before open means the main screen's fetch
        // already sees the reply.
        serve("{'replies':{'" + DeviceInfo.deviceId + "':['Which string?']}}");
        Activity needle = open(main);
        needle.findViewById(R.id.settingButton).performClick();
        // Row 6 of the settings list opens the feedback screen.
        tap(settingsList(needle), 6);
        Activity feedback = openNext();
        LinearLayout messages = feedback.findViewById(R.id.messageLayout);
        assertEquals("Which string?", text(messages.getChildAt(0), R.id.rightFeedbackTextView));
        EditText input = feedback.findViewById(R.id.feedbackEditText);
        View send = feedback.findViewById(R.id.sendButton);

        input.setText("Hello");
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, messages.getChildCount());
        assertEquals("Hello", text(messages.getChildAt(1), R.id.leftFeedbackTextView));

        // A blank message and an 81-character one are both refused; the single toast shown is
        // textToLarge, so the blank one was dropped silently.
        input.setText("   ");
        send.performClick();
        input.setText(new String(new char[81]).replace('\0', 'a'));
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(feedback.getString(R.string.textToLarge), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // A refusal from the server is shown as a toast, the input and button are enabled again,
        // and no message is added.
        serve("{'feedbackRefusal':'Too many messages today.'}");
        input.setText("Hello again");
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Too many messages today.", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isEnabled() && send.isEnabled());
        assertEquals(2, messages.getChildCount());
    }

    @Test
    public void unreadReplyDotsShowOnBothScreensUntilFeedbackIsOpened() throws Exception {
        Intent main = launch(0);
        serve("{'replies':{'" + DeviceInfo.deviceId + "':['Use the E string.']}}");
        Activity needle = open(main);
        assertEquals(VISIBLE, dot(needle));
        assertEquals(VISIBLE, dot(settingsList(needle), 6));

        // A second launch in mode 1 opens the strings screen, which also shows both dots until
        // feedback is opened.
        Activity strings = open(launch(1));
        assertEquals(VISIBLE, dot(strings));
        assertEquals(VISIBLE, dot(settingsList(strings), 6));
        tap(settingsList(strings), 6);
        openNext();
        // Opening feedback hides the strings screen's dot at once, and a needle screen launched
        // afterwards shows neither dot.
        assertEquals(GONE, dot(strings));

        needle = open(launch(0));
        assertEquals(GONE, dot(needle));
        assertEquals(GONE, dot(settingsList(needle), 6));
    }

    @Test
    public void needleTunerBannersFollowTheCachedConfigAndOpenTheirPage() throws Exception {
        // bannerType 2 hides the carousel on the needle screen.
        serve("{'bannerType':'2','bannerPageInterval':'3000','banners':[{'bannerId':'b0','contentUrl':'x','detailType':'0'}]}");
        Activity needle = open(launch(0));
        assertEquals(GONE, needle.findViewById(R.id.convenientBanner).getVisibility());

        String page = base + "pages/metronome.html";
        serve("{'bannerType':'1','bannerPageInterval':'3000','banners':[{'bannerId':'b1','imgUrl':'','contentUrl':'" + page + "','detailType':'0'}]}");
        needle = open(launch(0));
        ConvenientBanner<?> banner = needle.findViewById(R.id.convenientBanner);
        assertEquals(VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        banner.getChildAt(0).performClick();
        assertClick(0, "1", "b1");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("contentUrl"));

        // A new process without the server: config and banners come from the cache.
        server.stop();
        ConfigStore.config = null;
        CacheManager.getInstance().init(app);
        needle = open(launch(0));
        assertEquals("1", ConfigStore.config.bt);
        banner = needle.findViewById(R.id.convenientBanner);
        assertEquals(VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void stringTunerBannerDownloadsTheAppAndChecksItsMd5() throws Exception {
        // The three %s slots take bannerId, apkMd5 and appId.
        String item = "{'bannerId':'%s','imgUrl':'','contentUrl':'" + base + "files/app.apk','detailType':'1','apkMd5':'%s','appId':'%s'}";
        // No page interval: the carousel takes the default one.
        serve("{'bannerType':'1','banners':[" + String.format(item, "b1", "0123456789abcdef0123456789abcdef", "org.welridex.bad")
                + "," + String.format(item, "b2", apk().toUpperCase(), "org.welridex.metronome") + "]}");
        Activity strings = open(launch(1));
        ConvenientBanner<?> banner = strings.findViewById(R.id.convenientBanner);
        assertEquals(2, banner.getChildCount());

        clickAndAwaitDownload(banner.getChildAt(0));
        assertNull(shadowOf(app).getNextStartedActivity());
        clickAndAwaitDownload(banner.getChildAt(1));
        assertInstallerGetsApk("org.welridex.metronome");
        assertClick(0, "1", "b1");
        assertClick(1, "1", "b2");

        // bannerType 0 hides the carousel; after one second of looper time a BannerAdView is the
        // last child of the container.
        serve("{'bannerType':'0'}");
        strings = open(launch(1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(GONE, strings.findViewById(R.id.convenientBanner).getVisibility());
        ViewGroup container = strings.findViewById(R.id.tunerLayoutContainer);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof BannerAdView);
    }

    @Test
    public void needleTunerSettingsAdShowsItsDialogAndReportsEachButton() throws Exception {
        String page = base + "pages/ad.html";
        serve("{'settingMenuAd':{'adId':'a1','title':'Metronome','detail':'Keeps time.','appId':'org.welridex.metronome','downloadUrl':'"
                + base + "files/app.apk','apkMd5':'" + apk() + "','contentUrl':'" + page + "'}}");
        Activity needle = open(launch(0));
        ListView list = settingsList(needle);
        // The served ad adds a ninth row, at index 8, with its own unread dot.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Metronome", text(row(list, 8), R.id.textView1));
        assertEquals(VISIBLE, dot(list, 8));
        assertEquals(VISIBLE, dot(needle));

        needle.findViewById(R.id.settingButton).performClick();
        tap(list, 8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Metronome", shadowOf(dialog).getTitle().toString());
        assertEquals("Keeps time.", text(dialog.getWindow().getDecorView(), R.id.menuAdDialogTextView));
        assertEquals(needle.getString(R.string.downloadNow), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Opening the ad dialog clears its dot.
        assertEquals(GONE, dot(list, 8));

        // The neutral button reports a click and opens the ad page; the positive button reports a
        // second click and downloads the APK.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertClick(0, "0", "a1");
        assertEquals(page, shadowOf(app).getNextStartedActivity().getStringExtra("contentUrl"));
        tap(list, 8);
        clickAndAwaitDownload(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertClick(1, "0", "a1");
        assertInstallerGetsApk("org.welridex.metronome");
    }

    @Test
    public void stringTunerSettingsAdShowsAnImageAndOpensTheInstalledApp() throws Exception {
        ComponentName installed = new ComponentName("org.welridex.metronome", "org.welridex.metronome.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installed);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installed, launcher);
        // Here detail holds an image URL, shown in the dialog's image view; with the app
        // installed, the positive button reads "open" and the neutral one is hidden.
        serve("{'settingMenuAd':{'adId':'a2','title':'Metronome','detail':'" + base + "files/ad.png','appId':'org.welridex.metronome'}}");
        Activity strings = open(launch(1));
        assertEquals(VISIBLE, dot(strings));
        tap(settingsList(strings), 8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(VISIBLE, dialog.findViewById(R.id.menuAdDialogImageView).getVisibility());
        assertEquals(strings.getString(R.string.open), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertEquals(GONE, dot(strings));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertClick(0, "0", "a2");
        assertEquals(installed, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void aChangedTuningPickIsReportedToTheServer() throws Exception {
        Activity needle = open(launch(0));
        needle.findViewById(R.id.settingButton).performClick();
        tap(settingsList(needle), 2);
        Activity select = openNext();
        // Leaving with back and no pick sends no report.
        select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, server.getTuningModeReports().size());

        tap(settingsList(needle), 2);
        select = openNext();
        // Picks an index other than the current selection so a change happens: 0 if 1 is selected,
        // otherwise 1.
        int other = AppSettings.selectedIndex == 1 ? 0 : 1;
        tap((ListView) select.findViewById(R.id.instrumentListView), other);
        ReportTuningModeRequestDTO report = server.getTuningModeReports().get(0);
        // A report of type 0 carries the picked tuning's id, and exactly one is sent.
        assertEquals("0 " + AppSettings.tunings.get(other).id, report.type + " " + report.value);
        assertEquals(1, server.getTuningModeReports().size());
    }

    @Test
    public void clientCallsReturnNullWhenTheServerIsDownRefusesOrAnswersGarbage() throws Exception {
        // Two bad replies, a refusal code with a message and non-JSON HTML, must each make
        // queryAppConfig return null.
        for (String reply : new String[] {"{\"code\":\"1\",\"msg\":\"busy\",\"responseData\":\"{}\"}", "<html>"}) {
            HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            other.createContext("/", exchange -> {
                // The length in characters equals the byte count because both replies are ASCII.
                exchange.sendResponseHeaders(200, reply.length());
                exchange.getResponseBody().write(reply.getBytes());
                exchange.close();
            });
            other.start();
            // The client points at this temporary server, which the finally block stops without
            // delay.
            ApiClient.baseUrl = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
            try {
                assertNull(reply, ConfigApi.queryAppConfig());
            } finally {
                other.stop(0);
            }
        }
        // With the main server stopped and the base URL restored, the feedback query fails to
        // connect and returns null.
        server.stop();
        ApiClient.baseUrl = base;
        assertNull(FeedbackApi.queryFeedback());
    }
}
