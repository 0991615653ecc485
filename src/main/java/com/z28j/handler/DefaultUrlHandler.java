/*
 * Handles URLs whose host is page by starting HomeActivity with the openpage action. The URL path
 * goes in as the sub-page, and every query parameter is copied into a Bundle.
 */
package com.z28j.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garralia.feel.HomeActivity;
import com.z28j.mango.util.IntentUtil;
import com.z28j.mango.util.UrlUtils;
import com.z28j.router.UrlHandler;

import java.util.Map;

/**
 * feel://page/CLASS?key=value opens the page CLASS with the params as its arguments, if the page
 * router lets it.
 */
public class DefaultUrlHandler extends UrlHandler {
    @Override
    protected String getName() {
        return "page";
    }

    @Override
    protected void open(Context context, String url, String title, Map<String, String> params) {
        // Every value goes in as a String, so a page that reads one with Bundle.getInt gets its
        // default instead.
        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            bundle.putString(key, params.get(key));
        }
        // The context only names the target component; startActivitySafely does the start.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("com.z28j.mango.intent.action.openpage");
        intent.putExtra("KEY_SUB_PAGE", UrlUtils.getPath(url));
        intent.putExtra("KEY_BUNDLE", bundle);
        IntentUtil.startActivitySafely(intent);
    }
}
