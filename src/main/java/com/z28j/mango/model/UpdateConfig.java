/*
 * A plain holder with no logic. Its public fields are named after the keys of the config JSON, and
 * md5 holds one checksum entry for each APK URL pattern.
 */
package com.z28j.mango.model;

/**
 * Upgrade config as the online config holds it (JSON at "root/day_update/upgrade_config").
 * popup: "0" never, "1" once, "n-1" until refused, "n-n" always, "n-x" forced.
 */
public class UpdateConfig {
    public boolean open;
    public String checkid;
    public long new_version;
    public String new_version_name;
    public long closure_version;
    public long popupVsersion;
    public long reddotVsersion;
    public String popup;
    public String reddot;
    public String title;
    public String content;
    public String apkurl;
    public long apksize;
    public UpdateConfigMd5[] md5;
    public String[] whitelist;
    public String[] blacklist;
}
