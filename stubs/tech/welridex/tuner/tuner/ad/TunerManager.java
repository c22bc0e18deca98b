// Stand-in for the GroMore ad glue's interstitial manager, an ad service that is not served. It
// shows no ad; it only counts the ads the app asks for.
package tech.welridex.tuner.tuner.ad;

import android.app.Activity;

public class TunerManager {
    private static final TunerManager INSTANCE = new TunerManager();

    /**
     * How many times the app asked for an interstitial.
     */
    public int adsAsked;

    public static TunerManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
    }

    public void showAd() {
        adsAsked++;
    }

    public void destroy() {
    }
}
