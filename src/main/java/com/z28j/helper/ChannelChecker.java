/*
 * Records whether the app's main type is "fuli", compared ignoring case, in a static flag that
 * BlackListChecker reads. The flag starts at 0 and is only ever set to 1, so isFuliChannel stays
 * false until checkChannel has run and matched.
 */
package com.z28j.helper;

import android.content.Context;

import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.StringUtils;

/**
 * 渠道管理
 */
public class ChannelChecker {

    /** 渠道标识 */
    private static int channelFlag;

    /**
     * 设置标识
     * 
     * @param context
     */
    public static void checkChannel(Context context) {
        String mainType = AppUtils.getMainType(context);// 查看是否属于渠道
        if (StringUtils.isEqualIgnoreCase(mainType, "fuli")) {
            channelFlag = 1;
        }
    }

    /**
     * 返回是否属于福利渠道
     * 
     * @return boolean
     */
    public static boolean isFuliChannel() {
        return channelFlag == 1;
    }
}
