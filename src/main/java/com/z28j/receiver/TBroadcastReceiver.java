/*
 * Logs each received broadcast action and republishes network-state changes as a single
 * "EVENT_NETWORK_CHANGED" event on the event bus. Wi-Fi state changes are logged but publish
 * nothing.
 */
package com.z28j.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.pelmebex.event.EventBus;
import com.z28j.mango.util.LogUtil;

public class TBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TBroadcastReceiver";

    @Override
    public void onReceive(Context context, final Intent intent) {
        final String action = intent.getAction();
        // An intent with no action carries nothing to match, so it is dropped before logging.
        if (action == null) {
            return;
        }

        LogUtil.logInfo(TAG, action);

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Wi-Fi being switched on or off publishes no event
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            EventBus.getInstance().publish("EVENT_NETWORK_CHANGED");
        }
        // This check is separate from the chain above, but the action strings differ, so one
        // broadcast publishes at most one event.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            EventBus.getInstance().publish("EVENT_NETWORK_CHANGED");
        }
    }
}
