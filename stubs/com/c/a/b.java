// Stand-in for the Umeng analytics agent (MobclickAgent) under the short name the code calls: writes each call to the log.
package com.c.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b {

    private static final String TAG = "Analytics";

    /** Scenario types (EScenarioType). */
    public enum a_2 {
        E_UM_NORMAL
    }

    /** setCatchUncaughtExceptions */
    public static void a(boolean catchExceptions) {
        // Only logged: no uncaught-exception handler is installed here, unlike the Umeng agent,
        // which catches and reports crashes while this is true.
        Log.d(TAG, "catchUncaughtExceptions " + catchExceptions);
    }

    /** setScenarioType */
    public static void a(Context context, a_2 type) {
        Log.d(TAG, "scenario " + type);
    }

    /** enableEncrypt */
    public static void b(boolean encrypt) {
        Log.d(TAG, "encrypt " + encrypt);
    }

    /** openActivityDurationTrack */
    public static void c(boolean track) {
        Log.d(TAG, "activityDurationTrack " + track);
    }

    /** reportError */
    public static void a(Context context, String error) {
        Log.e(TAG, "error " + error);
    }

    /** onEvent */
    public static void b(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    /** onEvent with parameters */
    public static void a(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, "event " + eventId + " " + params);
    }

    /** onEventValue */
    public static void a(Context context, String eventId, Map<String, String> params, int value) {
        Log.i(TAG, "event " + eventId + " " + params + " value " + value);
    }

    /** onProfileSignIn */
    public static void c(String userId) {
        Log.i(TAG, "signIn " + userId);
    }

    /** onProfileSignOff */
    public static void a() {
        Log.i(TAG, "signOff");
    }
}
