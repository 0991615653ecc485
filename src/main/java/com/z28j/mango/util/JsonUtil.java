/*
 * Wraps one lazily created Gson instance that parses JSON from files, readers and strings and
 * writes JSON. The parse methods return null for empty input and for caught parse errors instead
 * of throwing.
 */
package com.z28j.mango.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtil {

    private static Gson gson;

    public static Gson getGson() {
        // Created on first use without locking; racing threads may each build an instance, and the
        // later assignment wins.
        if (gson == null) {
            gson = new Gson();
        }

        return gson;
    }

    public static <T> T fromJsonFile(File jsonFile, Class<T> classOfT) {
        final String fileContent = FileUtils.readString(jsonFile);
        // A null read result gives null. Otherwise the text goes through the String overload, so
        // empty content also gives null.
        if (fileContent == null) {
            return null;
        }

        return fromJson(fileContent, classOfT);
    }

    public static <T> T fromJson(Reader reader, Class<T> classOfT) {
        try {
            return getGson().fromJson(reader, classOfT);
        } catch (JsonIOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static <T> T fromJson(String json, Class<T> clazzOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            // Only JsonSyntaxException is caught here, while the Reader overload also catches
            // JsonIOException.
            return getGson().fromJson(json, clazzOfT);
        } catch (JsonSyntaxException e) {
            // ignore
        }
        return null;
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return getGson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            // ignore
        }
        return null;
    }

    public static String toJson(Object obj) {
        // null gives null rather than the text "null" that Gson would produce.
        if (obj == null) {
            return null;
        }

        return getGson().toJson(obj);
    }

    /**
     * Returns false when writing to the Appendable fails with JsonIOException.
     */
    public static boolean toJsonTo(Object obj, Appendable writer) {
        try {
            getGson().toJson(obj, writer);
            return true;
        } catch (JsonIOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
