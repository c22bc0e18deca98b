// Stand-in for the GeneratedPluginRegistrant that the Flutter tool writes from the Dart project's
// plugins. There is no Dart project here, so it registers nothing.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
