/*
 * Reports one named event by putting it into a single-entry map keyed by a string resource. The
 * map goes to com.c.a.b.a together with the application context and a second resource string.
 */
package com.z28j.helper;

import android.content.Context;

import com.garralia.feel.R;

import java.util.HashMap;

/**
 * 事件管理
 */
public class EventReporter {

    /**
     * 上报事件
     * 
     * @param context
     * @param event
     */
    public static void reportEvent(Context context, String event) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(context.getString(R.string.ol), event);
        com.c.a.b.a(context.getApplicationContext(), context.getString(R.string.oj), param);
    }

}
