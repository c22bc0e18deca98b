// Stand-in for Flutter's MessageCodec (see io.flutter.embedding.engine.dart.DartExecutor).
package io.flutter.plugin.common;

public interface MessageCodec<T> {
    /**
     * The message as the other side decodes it; IllegalArgumentException when it cannot be sent.
     */
    Object encodeMessage(T message);
}
