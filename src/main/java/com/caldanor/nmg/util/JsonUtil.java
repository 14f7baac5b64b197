/*
 * Holds one shared Gson instance for converting JSON text to objects and back; Gson instances are
 * thread-safe.
 */
package com.caldanor.nmg.util;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
