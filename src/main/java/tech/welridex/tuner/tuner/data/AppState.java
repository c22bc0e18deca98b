package tech.welridex.tuner.tuner.data;

import android.content.Context;

import org.welridex.util.AppChecker;

import io.reactivex.schedulers.Schedulers;
import sdk.common.core.config.remote.AppConfig;

/**
 * Process-wide state of the Flutter host, set at start-up: which shopping apps are installed and
 * whether the server's config came back. Not saved.
 */
public class AppState {
    private static final String TAOBAO = "com.taobao.taobao";
    private static final String JD = "com.jingdong.app.mall";

    public static boolean tbInstalled;
    public static boolean jdInstalled;
    /**
     * Set by the ad glue when it has shown an interstitial; the host clears it.
     */
    public static volatile boolean adShown;
    private static volatile boolean connected;

    /**
     * Runs once at start-up: checks the two apps and fetches the config off the main thread.
     */
    public static void init(Context context) {
        tbInstalled = AppChecker.isAppInstalled(TAOBAO, context);
        jdInstalled = AppChecker.isAppInstalled(JD, context);
        connected = false;
        Schedulers.io().scheduleDirect(() -> connected = AppConfig.fetch());
    }

    /**
     * True until the start-up fetch has got the config from the server.
     */
    public static boolean isConnectionFailed() {
        return !connected;
    }
}
