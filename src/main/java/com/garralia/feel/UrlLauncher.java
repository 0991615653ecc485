/*
 * Opens a URL through MagsiteManager when it accepts it. Otherwise sends an ACTION_VIEW intent to
 * HomeActivity carrying new-tab and new-load flags as extras. A null context or URL is ignored.
 */
package com.garralia.feel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.z28j.magsite.core.MagsiteManager;
import com.z28j.mango.util.IntentUtil;

public class UrlLauncher {

    public static void open(Context context, String url, boolean createTab) {
        // newloading defaults to false.
        open(context, url, createTab, false);
    }

    public static void open(Context context, String url, boolean createTab, boolean newloading) {
        if (context == null || url == null) {
            return;
        }

        if (MagsiteManager.getInstance().handleUrl(url)) {
            return;
        }

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.putExtra("KEY_NEW_TAB", createTab);
        intent.putExtra("KEY_NEW_LOAD", newloading);
        IntentUtil.startActivitySafely(intent);

    }
}
