/*
 * Holds resource URLs as plain strings, grouped as about and other images, two icons,
 * share-channel icons and per-file-type icons. Nothing is initialized, so every field is null
 * until filled and callers must handle missing entries.
 */
package com.z28j.gson.model;

/**
 * URL的配置内容
 */
public class UrlConfig {
    public String about_icon_url;
    public String about_img_url;
    public String about_img_url_v1;
    public String san_img_url;
    public String qrcode_url;

    /**
     * Two standalone icon URLs, apart from the share and file groups below.
     */
    public String icon_dollar;
    public String icon_star;

    // 分享
    public String share_wx;
    public String share_pyq;
    public String share_qq;
    public String share_qz;
    public String share_wb;
    public String share_zfb;
    public String share_qrcode;
    public String share_sms;
    public String share_more;
    public String share_copy;
    public String share_link;

    // 文件类
    public String file_apk;
    public String file_bt;
    public String file_chm;
    public String file_doc;
    public String file_exl;
    public String file_link;
    public String file_movie;
    public String file_music;
    public String file_pdf;
    public String file_photo;
    public String file_ppt;
    public String file_rar;
    public String file_text;
    public String file_txt;
    public String file_web;
}
