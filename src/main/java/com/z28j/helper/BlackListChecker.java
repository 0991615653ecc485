/*
 * Decides whether the current install is blocked by a remote black list and whether a given
 * feature key is blocked. The list is read once from the config at "root/day_update/black_list",
 * parsed from JSON and kept in a static field. isBlockedDevice matches the app's real channel and
 * version name against channel rules first, then version rules, and caches a clear match or
 * non-match in loadedChannelFlag. isKeyBlocked only consults the key list when the device check
 * says blocked or the app is in the fuli channel, so ChannelChecker.checkChannel should run before
 * it.
 */
package com.z28j.helper;

import android.content.Context;
import android.text.TextUtils;

import com.z28j.gson.model.BlackChannelInfo;
import com.z28j.gson.model.BlackListInfo;
import com.z28j.gson.model.BlackVersionInfo;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.JsonUtil;

/**
 * 黑名单管理器
 */
public class BlackListChecker {

    /** 被加载的黑名单 */
    private static BlackListInfo blackList = null;

    /** 设备是否被屏蔽的缓存结果，-1为还没有检测 */
    private static int loadedChannelFlag = -1;

    /**
     * 加载黑名单
     * 
     * @param context
     * @return BlackListInfo
     */
    private static BlackListInfo loadBlackList(Context context) {
        // Caching only happens once a non-empty JSON string has been read; while the config value
        // is empty blackList stays null, null is returned and the next call reads the config
        // again. The context argument is not used here.
        if (blackList == null) {

            String json = ConfigUtil.getString("root/day_update/black_list");

            if (!TextUtils.isEmpty(json)) {// 解析json
                try {
                    // A parse failure or a null result is replaced below by an empty
                    // BlackListInfo, so a bad JSON string is cached as "no rules" rather than
                    // retried.
                    blackList = JsonUtil.fromJson(json, BlackListInfo.class);
                } catch (Throwable e) {}
                if (blackList == null) {
                    blackList = new BlackListInfo();
                }
            }
        }
        return blackList;
    }

    /**
     * 检测key是否被拦截
     * 
     * @param context
     * @param key
     * @param defresult
     * @return boolean
     */
    public static boolean isKeyBlocked(Context context, String key, boolean defresult) {
        // step1：检测设备黑名单，如果不在黑名单中，检测key黑名单
        boolean isBlockedDevice = isBlockedDevice(context, defresult);
        // Example: a device that is not blocked, in a non-fuli channel, gets false for every key
        // without the list being loaded.
        if (!isBlockedDevice && !ChannelChecker.isFuliChannel()) {// 如果没有被屏蔽，返回false
            return false;
        }

        // step2：检测key是否被屏蔽，若果没有黑名单配置，返回defresult
        BlackListInfo blackList = loadBlackList(context);
        if (blackList == null) {
            // defresult is only returned when no list could be loaded; with a loaded list and no
            // blackKeys the answer is false.
            return defresult;
        }

        boolean isBlockedKey = false;
        if (blackList.blackKeys != null) {
            for (String item : blackList.blackKeys) {
                // Matching is exact and case-sensitive against the key.
                if (item.equals(key)) {
                    isBlockedKey = true;
                    break;
                }
            }
        }
        return isBlockedKey;
    }

    /**
     * 检测设备是否被拦截,如果没这个配置，返回默认值
     * 
     * @param context
     * @param defval
     * @return boolean
     */
    public static boolean isBlockedDevice(Context context, boolean defval) {

        // 1 means blocked and 0 means not blocked. Once set, the flag is never reset, so later
        // config changes have no effect until the process restarts.
        if (loadedChannelFlag >= 0) {
            return loadedChannelFlag != 0;
        }

        if (context == null) {// 如果配置不能，返回默认值
            return defval;
        }

        BlackListInfo blackList = loadBlackList(context);

        if (blackList == null) {
            return defval;
        }

        // Null version or channel becomes "" so the equals calls below cannot throw, and "" only
        // matches a rule whose value is literally empty.
        String version = AppUtils.getVersionName(context);

        if (version == null) {
            version = "";
        }
        String channel = AppUtils.getRealChannel(context);
        if (channel == null) {
            channel = "";
        }

        // 检测渠道是否是被屏蔽的
        if (blackList.blackChannelInfos != null) {
            for (BlackChannelInfo item : blackList.blackChannelInfos) {
                // Channel rule: a matching channel with versions == null blocks every version;
                // otherwise the app version must be in the list. Example: channel "abc", version
                // "1.2", rule {channel "abc", versions ["1.2","1.3"]} sets the flag to 1 and
                // returns true.
                if (item.channel != null && channel.equals(item.channel)) {
                    // 检测渠道中是否对版本有要求
                    if (item.versions == null) {// 如果是没有版本的全部渠道返回
                                                // true
                        loadedChannelFlag = 1;
                        return true;
                    }
                    for (String itemVersion : item.versions) {
                        if (version.equals(itemVersion)) {
                            loadedChannelFlag = 1;
                            return true;
                        }
                    }
                }
            }
        }
        // 检测版本是否是被屏蔽的
        if (blackList.blackVersionInfos != null) {
            for (BlackVersionInfo item : blackList.blackVersionInfos) {
                // Version rule: the mirror of the channel rule, where a matching version with
                // channels == null blocks every channel.
                if (item.version != null && version.equals(item.version)) {
                    // 检测版本中是否对渠道有要求
                    if (item.channels == null) {// 如果没有渠道限制，该版本全部返回
                                                // true
                        loadedChannelFlag = 1;
                        return true;
                    }
                    for (String itemChannel : item.channels) {
                        if (channel.equals(itemChannel)) {
                            loadedChannelFlag = 1;
                            return true;
                        }
                    }
                }
            }
            // A negative answer is cached only when version rules exist. With no version rules and
            // no channel match, defval is returned below and nothing is cached, so the check runs
            // again on the next call.
            loadedChannelFlag = 0;
            return false;
        }
        return defval;
    }

}
