/*
 * JSON model naming one blocked version and, optionally, its blocked channels.
 */
package com.z28j.gson.model;

/**
 * 被屏蔽的版本，channels为空时屏蔽该版本的全部渠道
 */
public class BlackVersionInfo {
    public String version;

    public String[] channels;
}
