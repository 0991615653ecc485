/*
 * Keeps a process-wide set of host suffixes taken from URLs. While the skynetModel setting is on,
 * it tells whether a URI's host contains none of them; with the setting off, addHost records
 * nothing and isUriAllowed returns false.
 */
package com.meltera.adblock;

import android.net.Uri;

import com.app.setting.AppSettings;
import com.z28j.mango.util.UrlUtils;

import java.util.HashSet;
import java.util.Set;

public class AdBlockRules {

    // 规则
    private Set<String> hosts = new HashSet<>();

    /**
     * 作为单例使用
     */
    public static AdBlockRules getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addHost(String url) {

        if (!AppSettings.skynetModel.getValue()) {
            return;
        }

        if (!url.startsWith("http")) {
            return;
        }

        String host = UrlUtils.getHost(url);
        if (host == null) {
            return;
        }

        // 二级域名作为sensitive因子
        int dotcount = 0;
        int length = host.length();
        // Scans from the end and cuts after the second dot from the right, keeping the last two
        // labels: img.ads.example.com becomes example.com, while example.com or localhost stay as
        // they are.
        for (int i = length - 1; i >= 0; i--) {
            if (host.charAt(i) == '.') {
                dotcount++;
            }
            if (dotcount == 2) {
                host = host.substring(i + 1);
                break;
            }
        }

        hosts.add(host);
    }

    public boolean isUriAllowed(Uri uri) {

        if (!AppSettings.skynetModel.getValue()) {
            return false;
        }

        if (hosts.size() == 0) {
            return false;
        }

        String host = uri.getHost();
        if (host == null) {
            return false;
        }

        // A plain substring test, so a stored example.com matches any host whose text contains it;
        // the first hit returns false.
        for (String h : hosts) {
            if (host.contains(h)) {
                return false;
            }
        }

        // Reached only with the setting on, a non-empty set, and a host that contains no stored
        // entry.
        return true;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static final class SingletonHolder {
        public static AdBlockRules INSTANCE = new AdBlockRules();
    }
}
