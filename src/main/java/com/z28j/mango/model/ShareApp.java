/*
 * Plain holder for one share target: display name, launcher class, package name and image URL.
 */
package com.z28j.mango.model;

public class ShareApp {
    public String appName;
    public String appLauncherClassName;
    public String appPkgName;
    public String imageUrl;
}
