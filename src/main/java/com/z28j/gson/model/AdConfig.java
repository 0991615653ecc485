/*
 * Holds ad switches, slot ids and two minimum spacing values, each defaulting to 120 * 1000, that
 * is 120000.
 */
package com.z28j.gson.model;

/**
 * 广告配置设置
 */
public class AdConfig {
    public boolean allowCloseWelfareAndAd = false;

    public boolean isWdAdShow = true;
    public long minAdSpaceTime = 120 * 1000;
    public String WD_GDT_APPWallPosID;

    public boolean isReadAdShow = true;
    public long minReadAdSpaceTime = 120 * 1000;
    // 阅读模式广告
    public String WD_GDT_READBAR_PosID;
}
