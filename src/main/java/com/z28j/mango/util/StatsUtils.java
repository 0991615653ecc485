/*
 * Sends analytics events and messages to static methods of com.c.a.b, using the AppState context.
 * Events are created with newEvent, filled through put and sent with send; logClick and logError
 * are shortcuts that send one parameter under key "0". Every sending path returns silently when
 * there is no context.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计
 */
public class StatsUtils {

    /**
     * Log message
     *
     * @param category category
     * @param message  message
     */
    public static void logMessage(final String category, final String message) {
        Context context = AppState.getContext();
        if (context == null) {
            return;
        }
        // For example category net and message timeout give 【net】:timeout.
        String msg = String.format("【%s】:%s", category, message);
        com.c.a.b.a(context, msg);
    }

    public static EventBuilder newEvent(String name) {
        return new EventBuilder(name);
    }

    /**
     * A null or empty value sends nothing.
     */
    public static void logClick(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        StatsUtils.newEvent("ClickEvent")
                .put("0", value)
                .send();
    }

    public static void logError(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        StatsUtils.newEvent("ErrorEvent")
                .put("0", value)
                .send();
    }

    public static class EventBuilder {
        private String eventName;
        private Map<String, String> parameters;

        public EventBuilder(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Pairs with a null key or value are dropped; the map is created on the first accepted
         * pair, and a repeated key overwrites the earlier value.
         */
        public EventBuilder put(String key, String val) {
            if (key != null && val != null) {
                if (parameters == null) {
                    parameters = new HashMap<>();
                }
                this.parameters.put(key, val);
            }
            return this;
        }

        public void send() {
            if (eventName == null) {
                return;
            }
            Context context = AppState.getContext();
            if (context == null) {
                return;
            }
            // A builder whose put calls all had nulls still takes this no-map branch.
            if (parameters == null) {
                com.c.a.b.b(context, eventName);
            } else {
                com.c.a.b.a(context, eventName, parameters);
            }
        }

        /**
         * Unlike send(), this always calls the four-argument a, passing the map even when it is
         * still null.
         */
        public void send(int priority) {
            if (eventName == null) {
                return;
            }
            Context context = AppState.getContext();
            if (context == null) {
                return;
            }
            com.c.a.b.a(context, eventName, parameters, priority);
        }
    }
}
