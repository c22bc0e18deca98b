// Stand-in for Flutter's platform-view registry (see io.flutter.embedding.android.FlutterActivity):
// no Dart runs to embed a view, so a factory is registered with nothing.
package io.flutter.plugin.platform;

public class PlatformViewRegistry {

    public void registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
    }
}
