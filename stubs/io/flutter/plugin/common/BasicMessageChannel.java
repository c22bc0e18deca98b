// Stand-in for Flutter's BasicMessageChannel (see io.flutter.embedding.engine.dart.DartExecutor).
package io.flutter.plugin.common;

public class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /**
     * Lacks the library's overload that takes a reply.
     */
    public void send(T message) {
        messenger.send(name, codec.encodeMessage(message));
    }
}
