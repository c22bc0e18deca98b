// Stand-in for Flutter's BinaryMessenger (see io.flutter.embedding.engine.dart.DartExecutor):
// messages are handed over as the values Dart decodes, not as bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, Object message);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
