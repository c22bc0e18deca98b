package com.welridex.guitartuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.e.b.launch.LaunchActivity;
import com.welridex.guitartuner.activity.SplashActivity;

import app.cache.CacheManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import tech.welridex.tsbe.server.TunerServer;
import tech.welridex.tuner.tuner.data.AppState;

/**
 * The README's start command, not a test: runs the app in the Robolectric host as Android would.
 * The stand-in server listens on the port of R.string.server_base_url; the microphone permission is
 * granted; LaunchActivity starts first, then each activity it starts, and a PNG of each screen is
 * saved under target/screens/. -DtuningMode=1 stands for that choice made in an earlier run;
 * -DserverData=FILE gives the server's data file; -Dscreen=CLASS starts that activity first instead,
 * by an explicit intent (the screens that nothing in the app starts). For the Flutter host, whose UI
 * is Dart that this repository does not hold, the run stands in for the Dart side and no more: it
 * prints the host's answers to a few method calls and what it sends to Dart in its first seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TunerServer server = new TunerServer(8765, new File(System.getProperty("serverData", "target/server/data.json")));
        server.start();
        // The app's start-up fetch of the Flutter host's config ran before the server was up.
        AppState.init(app);
        try {
            if (System.getProperty("tuningMode") != null) {
                CacheManager.getInstance().setTuningMode(Integer.parseInt(System.getProperty("tuningMode")));
            }
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            File dir = new File("target/screens");
            dir.mkdirs();
            String first = System.getProperty("screen", LaunchActivity.class.getName());
            Intent next = new Intent().setClassName(app, first);
            for (int screen = 1; next != null; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
                if (activity instanceof FlutterActivity) {
                    standInForDart((FlutterActivity) activity);
                }
                View accept = activity.findViewById(R.id.privacyBtnAccept);
                if (activity instanceof SplashActivity && accept != null) {
                    accept.performClick();
                }
                next = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    private static void standInForDart(FlutterActivity host) throws InterruptedException {
        DartExecutor dart = host.getFlutterEngine().getDartExecutor();
        for (String method : new String[]{"getInstructionVideoUrl", "getTipsText", "getBannerDisplayInfo",
                "isTbInst", "isJdInst", "isNeedShowMicPermissionPage", "checkIfMicPermissionGranted",
                "getLastVersionConfig"}) {
            System.out.println("dart: " + method + " -> " + dart.invokeMethod("tech.welridex.tuner/method_channel", method, null));
        }
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        for (String channel : new String[]{"pd", "em", "metronome", "biz"}) {
            System.out.println("dart: " + channel + "_message_channel received "
                    + dart.messages("tech.welridex.tuner/" + channel + "_message_channel"));
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
