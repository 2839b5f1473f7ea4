/*
 * Converts objects to JSON, and JSON arrays to typed lists, with one shared Gson.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON conversion through Gson.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Parses a JSON array into a list of clazz.
     */
    public static <T> List<T> fromJson(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // The text must be a top-level array; an object makes getAsJsonArray throw. Each element
        // is converted on its own, and an empty array gives an empty list.
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
