/*
 * Holds one suggestion row (type code, title, url, flags); the constructor runs resolveSiteType,
 * which may turn a type 0 row into type 3.
 */
package com.zalratec.feel.nvbar;

import android.text.TextUtils;

import com.z28j.mango.util.UrlUtils;

public class Suggestion {
    public int type;
    public String title;
    public String url;
    public int flags = 0;

    public Suggestion(int type, String title, String url, int flags) {
        this.type = type;
        this.title = title;
        this.url = url;
        this.flags = flags;
        resolveSiteType();
    }

    private void resolveSiteType() {
        if (type != 0 || TextUtils.isEmpty(title)) {
            return;
        }

        String host = UrlUtils.getHost(title);

        if (host == null) {
            return;
        }

        // A host ending in .com, .cn, .org, .net, .me or .io, or an IP address, makes the row type
        // 3 with url set to the host; other suffixes leave it unchanged.
        if (host.endsWith(".com") || host.endsWith(".cn") || host.endsWith(".org") || host.endsWith(".net")
                || host.endsWith(".me") || host.endsWith(".io") || UrlUtils.isIpAddress(host)) {
            type = 3;
            url = host;
            return;
        }
    }
}
