/*
 * Shares one Gson instance for parsing JSON strings into a given class.
 */
package com.mivalia.utils;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson mGson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }
}
