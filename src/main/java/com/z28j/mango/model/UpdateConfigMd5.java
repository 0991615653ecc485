/*
 * A plain pair with no logic, one entry of UpdateConfig.md5.
 */
package com.z28j.mango.model;

/**
 * MD5 of the APK served at the URLs that match matchUrl (a regex; empty matches any URL).
 */
public class UpdateConfigMd5 {
    public String md5;
    public String matchUrl;
}
