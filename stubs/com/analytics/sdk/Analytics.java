// Stand-in for the page-view analytics SDK: writes each page start and end to the log.
package com.analytics.sdk;

import android.util.Log;

public class Analytics {

    private static final String TAG = "Analytics";

    public static void onPageStart(String page) {
        Log.i(TAG, "pageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "pageEnd " + page);
    }
}
