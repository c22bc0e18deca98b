// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which Maven Central does not
// serve. The app sends no analytics, so these calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
