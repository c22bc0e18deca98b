package com.json.core;

import com.google.gson.Gson;

/**
 * JSON conversion of the app's model classes.
 */
public class JsonCodec {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Throws JsonSyntaxException when the text is not JSON of that class.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
