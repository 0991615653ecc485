/*
 * JSON model of a home notice. It carries an id, logo and text, button labels and a link, a
 * version filter and a start and end time. It also has flags that choose the top bar or the popup,
 * whether the popup repeats, whether the bar can close, and whether it skips the first open.
 */
package com.z28j.gson.model;

/**
 * The home notice of the online config (root/week_update/notice): a bar on the home page and/or a
 * popup dialog. Times are "yyyy-MM-dd HH:mm:ss"; client_ver is a regex of the version name.
 */
public class NoticeInfo {

    public String notice_id;

    public String logoImgUrl;

    public String title;

    public String content;

    public String cancel_text;

    public String confirm_text;

    public String confirm_url;

    public String client_ver;

    public String start_time;

    public String end_time;

    public String androidPkg;

    public boolean doNotShowWhenFirstOpen;

    public boolean topbar;

    public boolean popup;

    public boolean popup_once;

    public boolean canBarClose;
}
