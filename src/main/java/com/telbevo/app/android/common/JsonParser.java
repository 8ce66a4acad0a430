package com.telbevo.app.android.common;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON 转换工具（Gson）
 */
public class JsonParser {

    /**
     * One shared instance; Gson is thread-safe once built.
     */
    private static final Gson gson = new Gson();

    /**
     * JSON 转对象
     * Returns null for null or empty text; throws com.google.gson.JsonSyntaxException when the
     * text is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * JSON 数组转 List，例如 fromJsonArray(text, ContactsBean[].class)
     * Returns an empty list for null or empty text.
     */
    public static <T> List<T> fromJsonArray(String json, Class<T[]> clazz) {
        // clazz must be an array type; Gson returns null for null or empty text.
        T[] array = gson.fromJson(json, clazz);
        if (array == null) {
            return new ArrayList<T>();
        }
        // Copied into an ArrayList because Arrays.asList has a fixed size and could not be added
        // to.
        return new ArrayList<T>(Arrays.asList(array));
    }

    /**
     * 对象转 JSON
     */
    public static String toJson(Object object) {
        // A null object gives the text "null".
        return gson.toJson(object);
    }
}
