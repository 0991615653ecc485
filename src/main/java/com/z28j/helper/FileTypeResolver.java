/*
 * Classifies a file name into a FileType by its extension and maps that type to an icon URI. The
 * types are tested in a fixed order, and the first matching extension wins. Icons come from fields
 * of the UrlConfig that UrlConfigHolder caches. Any type without a configured icon, and any lookup
 * made while that config is missing, uses the bundled default asset. getIconForFile lowercases the
 * name before classifying, but getFileType itself is case-sensitive.
 */
package com.z28j.helper;

import android.text.TextUtils;

import com.z28j.gson.model.UrlConfig;

import java.io.File;
import java.util.Locale;

/**
 * 文件类型解析器
 */
public class FileTypeResolver {

    /**
     * 文件类型
     */
    public enum FileType {
        /** 文件 */
        FILE,
        /** 文件夹 */
        FOLDER,
        /** 文本文件 */
        TXT,
        /** 其他文本文件 */
        TEXT,
        /** 安装包 */
        APK,
        /** word文件 */
        DOC,
        /** 网络文件 */
        WEB,
        /** 压缩包 */
        RAR,
        /** ppt */
        PPT,
        /** 图片 */
        PHOTO,
        /** Pdf */
        PDF,
        /** 音乐 */
        MUSIC,
        /** 电影 */
        MOVIE,
        /** 链接 */
        LINK,
        /** Excel */
        EXL,
        /** 电子书 */
        CHM,
        /** 种子 */
        BT,
    };

    /**
     * 获取文件类型
     * 
     * @param filename
     * @return FileType
     */
    public static FileType getFileType(String filename) {
        // FILE is the fallback for empty names and unknown extensions. FOLDER is never returned
        // here.
        FileType type = FileType.FILE;
        if (TextUtils.isEmpty(filename)) {
            return type;
        }
        if (filename.endsWith(".download")) {// 去掉.download后缀
            // 9 is the length of ".download", so "movie.mp4.download" becomes "movie.mp4" and is
            // classified as MOVIE.
            filename = filename.substring(0, filename.length() - 9);
        }
        if (filename.endsWith(".txt")) {// 处理文本文件
            type = FileType.TXT;
        } else if (filename.endsWith(".ini") || filename.endsWith(".log") || filename.endsWith(".log")) {// 处理文本文件
            type = FileType.TEXT;
        } else if (filename.endsWith(".apk")) {// 处理安装包
            type = FileType.APK;
        } else if (filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".wps")) {// 处理word文件
            type = FileType.DOC;
        } else if (filename.endsWith(".html") || filename.endsWith(".htm") || filename.endsWith(".mht")
                || filename.endsWith(".mhtml") || filename.endsWith(".xml") || filename.endsWith(".js")
                || filename.endsWith(".css") || filename.endsWith(".hmt")) {// 处理网络网页
            type = FileType.WEB;
        } else if (filename.endsWith(".rar") || filename.endsWith(".zip") || filename.endsWith(".7z")
                || filename.endsWith(".iso") || filename.endsWith(".gz") || filename.endsWith(".arj")
                || filename.endsWith(".jar") || filename.endsWith(".z")) { // 处理压缩包
            type = FileType.RAR;
        } else if (filename.endsWith(".ppt") || filename.endsWith(".pptx")) { // 处理ppt
            type = FileType.PPT;
        } else if (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png")
                || filename.endsWith(".bmp") || filename.endsWith(".gif") || filename.endsWith(".jpfg")
                || filename.endsWith(".webp") || filename.endsWith(".ico")) { // 处理图片
            type = FileType.PHOTO;
        } else if (filename.endsWith(".pdf")) {// 处理pdf
            type = FileType.PDF;
        } else if (filename.endsWith(".mp3") || filename.endsWith(".wav") || filename.endsWith(".wma")
                || filename.endsWith(".flac") || filename.endsWith(".aac") || filename.endsWith(".arm")
                || filename.endsWith(".ram") || filename.endsWith(".mmf") || filename.endsWith(".m4a")
                || filename.endsWith(".ogg") || filename.endsWith(".ape") || filename.endsWith(".cda")
                || filename.endsWith(".au") || filename.endsWith(".midi") || filename.endsWith(".mac")) {// 处理音频
            type = FileType.MUSIC;
        } else if (filename.endsWith(".mp4") || filename.endsWith(".avi") || filename.endsWith(".mpg")
                || filename.endsWith(".mpeg") || filename.endsWith(".vob") || filename.endsWith(".wmv")
                || filename.endsWith(".rmvb") || filename.endsWith(".asf") || filename.endsWith(".rm")
                || filename.endsWith(".ram") || filename.endsWith(".3gp") || filename.endsWith(".mkv")
                || filename.endsWith(".dvd") || filename.endsWith(".ogm") || filename.endsWith(".mov")
                || filename.endsWith(".mpeg2") || filename.endsWith(".mpeg4") || filename.endsWith(".m3u8")
                || filename.endsWith("m3u8")) {// 处理视频
            type = FileType.MOVIE;
        } else if (filename.endsWith(".link")) {// 处理链接
            type = FileType.LINK;
        } else if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {// 处理excal
            type = FileType.EXL;
        } else if (filename.endsWith(".chm")) {// 处理电子书
            type = FileType.CHM;
        } else if (filename.endsWith(".torrent")) {// 处理BT文件
            type = FileType.BT;
        }
        return type;
    }

    /**
     * 根据文件文件获取图标
     * 
     * @param file
     * @return String
     */
    public static String getIconForFile(File file) {
        // A null file gets the default icon and a directory gets the folder icon, neither of which
        // depends on UrlConfig.
        if (file == null) {
            return "assets://filesystem_icon_default.png";
        } else if (file.isDirectory()) {
            return "assets://filesystem_icon_folder.png";
        }
        // Lowercasing here lets "PHOTO.JPG" match ".jpg" in the case-sensitive checks of
        // getFileType.
        return getIconForName(file.getName().toLowerCase(Locale.getDefault()));
    }

    /**
     * 根据文件名确定一个图标
     * 
     * @param filename
     * @return String
     */
    public static String getIconForName(String filename) {
        UrlConfig urlConfig = UrlConfigHolder.getUrlConfig();
        if (urlConfig == null) {
            return "assets://filesystem_icon_default.png";
        }
        // 判断格式
        FileType fileType = getFileType(filename);
        String icon = null;
        if (fileType == FileType.TXT) {// 处理文本文件
            icon = urlConfig.file_txt;
        } else if (fileType == FileType.TEXT) {// 处理文本文件
            icon = urlConfig.file_text;
        } else if (fileType == FileType.APK) {// 处理安装包
            icon = urlConfig.file_apk;
        } else if (fileType == FileType.DOC) {// 处理word文件
            icon = urlConfig.file_doc;
        } else if (fileType == FileType.WEB) {// 处理网络网页
            icon = urlConfig.file_web;
        } else if (fileType == FileType.RAR) { // 处理压缩包
            icon = urlConfig.file_rar;
        } else if (fileType == FileType.PPT) { // 处理ppt
            icon = urlConfig.file_ppt;
        } else if (fileType == FileType.PHOTO) { // 处理图片
            icon = urlConfig.file_photo;
        } else if (fileType == FileType.PDF) {// 处理pdf
            icon = urlConfig.file_pdf;
        } else if (fileType == FileType.MUSIC) {// 处理音频
            icon = urlConfig.file_music;
        } else if (fileType == FileType.MOVIE) {// 处理视频
            icon = urlConfig.file_movie;
        } else if (fileType == FileType.LINK) {// 处理链接
            icon = urlConfig.file_link;
        } else if (fileType == FileType.EXL) {// 处理excal
            icon = urlConfig.file_exl;
        } else if (fileType == FileType.CHM) {// 处理电子书
            icon = urlConfig.file_chm;
        } else if (fileType == FileType.BT) {// 处理BT文件
            icon = urlConfig.file_bt;
        }
        // FILE and FOLDER set no icon, so they, like any type whose config field is empty, end up
        // with the default asset.
        if (TextUtils.isEmpty(icon)) {
            icon = "assets://filesystem_icon_default.png";
        }

        return icon;
    }

}
