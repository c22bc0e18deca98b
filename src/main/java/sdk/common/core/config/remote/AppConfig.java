package sdk.common.core.config.remote;

import java.util.Map;

import app.api.ConfigApi;

/**
 * The switches and texts of the maker's config service for the Flutter host, by their short
 * names; null until fetch() has got them from the server.
 */
public class AppConfig {
    /** "1": Dart shows its own microphone-permission page. */
    public static String ttd;
    /** Instruction video URL. */
    public static String idu;
    /** Tips text. */
    public static String tbtt;
    /** WeChat app id, for mini programs. */
    public static String wai;
    /** "1": the tuner starts even though the microphone was refused a moment ago. */
    public static String bt;
    /** Interstitial switches, "0" = off: after eMp, eCtp, diwB, tuneFinish and the tuner start. */
    public static String mdi;
    public static String ctiadspy;
    public static String bdi;
    public static String tfiadspy;
    public static String mpiadspy;
    /** The three banner switches of getBannerDisplayInfo, "1" = shown. */
    public static String tdb;
    public static String mdb;
    public static String cdb;

    /**
     * Blocking: fetches the values from the server; false when it could not be reached.
     */
    public static boolean fetch() {
        Map<String, String> values = ConfigApi.queryRemoteConfig();
        if (values == null) {
            return false;
        }
        ttd = values.get("ttd");
        idu = values.get("idu");
        tbtt = values.get("tbtt");
        wai = values.get("wai");
        bt = values.get("bt");
        mdi = values.get("mdi");
        ctiadspy = values.get("ctiadspy");
        bdi = values.get("bdi");
        tfiadspy = values.get("tfiadspy");
        mpiadspy = values.get("mpiadspy");
        tdb = values.get("tdb");
        mdb = values.get("mdb");
        cdb = values.get("cdb");
        return true;
    }
}
