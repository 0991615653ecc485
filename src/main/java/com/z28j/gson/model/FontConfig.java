/*
 * Describes a downloadable font by URL, size and md5; the constructor starts them at null, 0 and
 * null.
 */
package com.z28j.gson.model;

public class FontConfig {

    public String downloadUrl;
    public long size;
    public String md5;

    public FontConfig() {
        downloadUrl = null;
        size = 0L;
        md5 = null;
    }
}
