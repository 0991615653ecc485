/*
 * JSON model naming one blocked channel and, optionally, its blocked versions.
 */
package com.z28j.gson.model;

/**
 * 被屏蔽的渠道，versions为空时屏蔽该渠道的全部版本
 */
public class BlackChannelInfo {
    public String channel;

    public String[] versions;
}
