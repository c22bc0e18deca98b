// Stand-in for Flutter's PlatformView (see io.flutter.embedding.android.FlutterActivity).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
