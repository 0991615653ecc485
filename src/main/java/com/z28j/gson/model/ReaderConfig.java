/*
 * Reader-mode settings: an array of themes, each holding a key, names, font and background colour
 * strings and needSP (default false), plus an array of font sizes.
 */
package com.z28j.gson.model;

/**
 * 浏览器阅读模式配置信息
 */
public class ReaderConfig {
    public static class ReaderTheme {
        public String theme;// 主题的key
        public String themeSimpleName;// 主题名字简写
        public String themeName;// 主题名字
        public String fontColor;// 字体颜色
        public String bgColor;// 背景色
        public boolean needSP = false;// 是否使用SP
    }

    public ReaderTheme[] themes;// 所有的主题
    public int[] fontSizeConfigs;// 所有的字体设置
}
