/*
 * Thin wrappers over one lazily created Gson instance that turn empty input and parse failures
 * into null instead of exceptions.
 */
package com.pelmebex.config.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtils {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }


    /**
     * Only JsonParseException, which Gson raises for malformed JSON, is caught; FileUtils relies
     * on a null result to reject a download.
     */
    public static <T> T fromJson(String json, Class<T> classType) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            t = getGson().fromJson(json, classType);
        } catch (JsonParseException e) {
            t = null;
        }
        return t;
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        T t;
        try {
            t = getGson().fromJson(json, typeOfT);
        } catch (JsonParseException e) {
            t = null;
        }
        return t;
    }

    public static String toJson(Object src) {
        // Null input maps to null rather than to the JSON text Gson would produce.
        if (src == null) {
            return null;
        }
        return getGson().toJson(src);
    }

}
