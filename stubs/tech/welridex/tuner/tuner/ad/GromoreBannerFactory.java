// Stand-in for the GroMore ad glue's banner factory, an ad service that is not served: the Flutter
// platform view it makes is an empty frame.
package tech.welridex.tuner.tuner.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class GromoreBannerFactory extends PlatformViewFactory {
    private final Activity activity;

    public GromoreBannerFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        final FrameLayout frame = new FrameLayout(activity);
        return new PlatformView() {
            @Override
            public View getView() {
                return frame;
            }

            @Override
            public void dispose() {
            }
        };
    }
}
