// Stand-in for the OSET ad SDK (com.kc.openset.OSETSDK), a vendor library Maven Central does not
// serve. It loads no ads, so set-up does nothing.
package com.kc.openset;

import android.app.Application;

public class OSETSDK {
    private static final OSETSDK INSTANCE = new OSETSDK();

    private OSETSDK() {
    }

    public static OSETSDK getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String appKey) {
    }

    public void setIsDebug(boolean debug) {
    }
}
