package com.z28j.gson.model;

/**
 * One way to pay a sponsorship: platform name and icon, the image to show (a payment code) and
 * the page to open.
 */
public class PInfo {
    public String platform;
    public String p_icon;
    public String p_img;
    public String p_link;
}
