package tech.welridex.tuner.tuner.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLauncher {

    /**
     * Opens the app that handles the link (a deep link such as "taobao://..."); throws
     * ActivityNotFoundException when none does.
     */
    public static void openApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
