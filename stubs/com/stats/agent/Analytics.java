// Stand-in for the activity and event analytics agent: writes each call to the log.
package com.stats.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Analytics {

    private static final String TAG = "Analytics";

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        Log.i(TAG, "event " + eventId + " " + params);
    }
}
