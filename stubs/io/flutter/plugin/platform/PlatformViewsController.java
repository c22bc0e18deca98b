// Stand-in for Flutter's PlatformViewsController (see io.flutter.embedding.android.FlutterActivity).
package io.flutter.plugin.platform;

/**
 * Hands out one registry made with the controller; unlike Flutter's controller, it creates and
 * shows no platform views.
 */
public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewRegistry getRegistry() {
        return registry;
    }
}
