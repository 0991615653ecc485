/*
 * Opens SearchEngineFragment for URLs sent to the "search" handler, putting the URL and its path
 * into the page arguments as KEY_URL and KEY_PATH, which resolveTitle reads.
 */
package com.app.feel.search;

import android.content.Context;
import android.os.Bundle;

import com.garralia.feel.HomeActivity;
import com.pelmebex.frame.PageLauncher;
import com.z28j.mango.util.UrlUtils;
import com.z28j.router.UrlHandler;

import java.util.Map;

public class SearchUrlHandler extends UrlHandler {
    @Override
    protected String getName() {
        return "search";
    }

    @Override
    protected void open(Context context, String url, String title, Map<String, String> params) {
        Bundle bundle = new Bundle();

        if (url != null) {
            bundle.putString("KEY_URL", url);
            bundle.putString("KEY_PATH", UrlUtils.getPath(url));
        }
        // Parameters are copied after those keys, so one named KEY_PATH would replace the path; a
        // "title" parameter becomes the page title.
        if (params != null) {
            for (String key : params.keySet()) {
                bundle.putString(key, params.get(key));
            }
        }

        PageLauncher.open(context, HomeActivity.class, SearchEngineFragment.class, bundle);
    }
}
