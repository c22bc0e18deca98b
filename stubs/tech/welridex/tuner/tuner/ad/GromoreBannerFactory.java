// Stand-in for the GroMore ad glue's banner factory, an ad service that is not served: no Dart runs
// to ask it for a banner view.
package tech.welridex.tuner.tuner.ad;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformViewFactory;

public class GromoreBannerFactory extends PlatformViewFactory {

    public GromoreBannerFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
    }
}
