/*
 * JSON model of the menu's top logo: a promoted logo with its link, shown once or always and tied
 * to an app package, plus a default logo and link.
 */
package com.z28j.gson.model;

/**
 * 菜单顶部的Logo（root/month_update/menu_logo）
 */
public class MenuLogo {
    public String id;
    public String logoUrl;// Logo图片
    public String targetUrl;// 点击打开的地址
    public boolean showOnce;// 点击过后不再显示
    public String androidPkg;// 推广的应用，已安装则不显示
    public String defaultLogoUrl_v1;// 默认Logo图片
    public String defaultTargetUrl;// 默认Logo点击打开的地址
}
