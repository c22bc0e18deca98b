// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which Maven Central does not
// serve. The app sends no analytics; onEventObject keeps the events, so a run can read what would
// be sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Each event given to onEventObject: its id, then its attributes.
     */
    public static final List<Object[]> events = new ArrayList<>();

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        events.add(new Object[]{eventId, attributes});
    }
}
