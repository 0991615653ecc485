package com.z28j.mango.util;

import android.text.TextUtils;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtil {

    private static com.google.a.e gson;

    public static com.google.a.e getGson() {
        if (gson == null) {
            gson = new com.google.a.e();
        }

        return gson;
    }

    /**
     * Returns null when the file cannot be read, is empty, or does not parse.
     */
    public static <T> T fromJsonFile(File jsonFile, Class<T> classOfT) {
        final String fileContent = FileUtils.readString(jsonFile);
        if (fileContent == null) {
            return null;
        }

        return fromJson(fileContent, classOfT);
    }

    /**
     * Returns null when either caught exception type is thrown; any other exception reaches the
     * caller.
     */
    public static <T> T fromJson(Reader reader, Class<T> classOfT) {
        try {
            return getGson().a(reader, classOfT);
        } catch (com.google.a.j e) {
            e.printStackTrace();
        } catch (com.google.a.p e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null or empty text returns null without parsing.
     */
    public static <T> T fromJson(String json, Class<T> clazzOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return getGson().a(json, clazzOfT);
        } catch (com.google.a.p e) {
            // ignore
        }
        return null;
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return getGson().a(json, type);
        } catch (com.google.a.p e) {
            // ignore
        }
        return null;
    }

    /**
     * A null object returns null instead of being serialized.
     */
    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }

        return getGson().a(obj);
    }

    /**
     * Returns false only when the caught exception type is thrown.
     */
    public static boolean toJsonTo(Object obj, Appendable writer) {
        try {
            getGson().a(obj, writer);
            return true;
        } catch (com.google.a.j e) {
            e.printStackTrace();
        }

        return false;
    }
}
