/*
 * Applies a font file from a fixed place in the cache directory, CachePath/FONTS/default.ttf,
 * through FontUtil, but only when that path names an existing regular file. isFontFileValid
 * returns false until loadDefaultFont has set fontPath.
 */
package com.z28j.helper;

import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.StorageUtils;

import java.io.File;

/***
 * 字体管理
 */
public class FontManager {

    private static String fontPath;
    private static boolean fontInitialized;

    /**
     * 加载默认字体
     */
    public static void loadDefaultFont() {
        fontPath = StorageUtils.getCachePath() + File.separator + "FONTS" + File.separator + "default.ttf";

        if (!isFontFileValid()) {// 判断字体是否有效
            return;
        }

        // The typeface is cleared before the new path is set, so FontUtil builds the font from the
        // path rather than keeping an earlier typeface.
        FontUtil.setTypeface2(null);
        FontUtil.setFontPath(fontPath);
    }

    /***
     * 判断下载到的字体是否能用
     * 
     * @return boolean
     */
    public static boolean isFontFileValid() {
        if (fontPath == null) {
            return false;
        }
        File file = new File(fontPath);
        if (!file.exists()) {
            return false;
        }
        if (!file.isFile()) {
            return false;
        }

        return true;
    }

}
