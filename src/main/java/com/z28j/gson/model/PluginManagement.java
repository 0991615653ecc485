package com.z28j.gson.model;

/**
 * 插件管理信息 (the "management" object of a plugin entry; no field is read yet)
 */
public class PluginManagement {
}
