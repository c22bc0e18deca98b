// Stand-in for Flutter's StandardMessageCodec (see io.flutter.embedding.engine.dart.DartExecutor):
// it accepts the values the real codec writes and hands over the copy that Dart would decode.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    /**
     * null, Boolean, Number, String, primitive arrays, List and Map of these; anything else
     * throws IllegalArgumentException, as the real codec does.
     */
    @Override
    public Object encodeMessage(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number
                || value instanceof String || value instanceof byte[] || value instanceof int[]
                || value instanceof long[] || value instanceof double[]) {
            return value;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(encodeMessage(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(encodeMessage(entry.getKey()), encodeMessage(entry.getValue()));
            }
            return map;
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}
