/*
 * JSON model wrapping the array of remote settings rows.
 */
package com.z28j.gson.model;

/**
 * 设置页的远程条目列表
 */
public class SettingItems {
    public SettingItem[] settingItems;
}
