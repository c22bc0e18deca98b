// Stand-in for Flutter's PlatformViewFactory (see io.flutter.embedding.android.FlutterActivity).
package io.flutter.plugin.platform;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {

    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }
}
