// Stand-in for Flutter's DartExecutor (see FlutterActivity). No Dart runs: the messenger keeps each
// channel's method handler and what the app sends on each channel, so that a test or the start
// command can stand in for the Dart side: call a method and get its answer, read the messages.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, List<Object>> sent = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void send(String channel, Object message) {
        messageList(channel).add(message);
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * What the app has sent on the channel so far, in order, as Dart decodes it.
     */
    public synchronized List<Object> messages(String channel) {
        return new ArrayList<>(messageList(channel));
    }

    /**
     * Calls the method on the channel as Dart does, on the calling thread, and returns the answer.
     */
    public Answer invokeMethod(String channel, String method, Map<String, Object> arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        Answer answer = new Answer();
        if (handler == null) {
            answer.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), answer);
        }
        return answer;
    }

    private List<Object> messageList(String channel) {
        return sent.computeIfAbsent(channel, key -> new ArrayList<>());
    }

    /**
     * The answer Dart gets from a method call.
     */
    public static class Answer implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "not implemented" : answered ? String.valueOf(value) : "no answer";
        }
    }
}
