/*
 * Groups the key, channel and version block lists into one JSON object.
 */
package com.z28j.gson.model;

/**
 * 黑名单配置
 */
public class BlackListInfo {
    public String[] blackKeys;// 被屏蔽的key

    public BlackChannelInfo[] blackChannelInfos;// 按渠道屏蔽

    public BlackVersionInfo[] blackVersionInfos;// 按版本屏蔽
}
