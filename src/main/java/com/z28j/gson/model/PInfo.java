/*
 * JSON model of one platform entry: its name, icon, image and link.
 */
package com.z28j.gson.model;

/**
 * 支持平台
 */
public class PInfo {
    public String platform;
    public String p_icon;
    public String p_img;
    public String p_link;
}
