package com.kingja.mylibrary.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * One shared Gson for turning objects into JSON and back. HTML characters are not escaped, since
 * the JSON goes to the server and the cache, never into a page.
 */
public class GsonUtil {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private GsonUtil() {
    }

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null for null or empty text; malformed JSON throws JsonSyntaxException.
     */
    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        return gson.fromJson(gsonString, cls);
    }

    /**
     * Converts an already parsed element into the given (possibly generic) type, such as
     * {@code List<X>}. A null or JSON null element gives null.
     */
    public static <T> T GsonToBean(JsonElement json, Type type) {
        return gson.fromJson(json, type);
    }
}
