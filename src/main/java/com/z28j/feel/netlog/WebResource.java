/*
 * Describes one logged URL and works out its kind, icon and MIME type lazily. The type is either
 * set from the HTML tag via setType or, on the first getType call, derived from the URL path
 * through FileTypeResolver and the .js or .css suffix. Once a type is held it is not recomputed.
 * getIconPath and getMimeType both call getType, so whichever runs first fixes the cached type.
 */
package com.z28j.feel.netlog;

import android.net.Uri;
import android.text.TextUtils;

import com.z28j.gson.model.UrlConfig;
import com.z28j.helper.FileTypeResolver;
import com.z28j.helper.UrlConfigHolder;
import com.z28j.mango.util.FileUtils;

import java.io.File;

/**
 * 网络请求资源
 */
public class WebResource {

    /**
     * NONE covers anything unrecognised. It is also the fallback whenever parsing the URL throws.
     */
    public enum ResourceType {
        NONE,
        IMAGE,
        MUSIC,
        VIDEO,
        JS,
        CSS,
    }

    public String url;
    /**
     * NetLog sets this to System.currentTimeMillis() when the entry is inserted.
     */
    public long loadedAt;//加载时间
    private ResourceType type = null;
    private String iconPath = null;
    private String mimeType;

    //-----------------图片专属-------
    public int width;
    public int height;
    public String alt;

    public WebResource(String url) {
        this.url = url;
    }

    public ResourceType getType() {
        try {
            if (type == null) {
                String path = Uri.parse(url).getPath();
                if (!TextUtils.isEmpty(path)) {
                    FileTypeResolver.FileType fileType = FileTypeResolver.getFileType(path);
                    if (fileType == FileTypeResolver.FileType.MUSIC) {
                        type = ResourceType.MUSIC;
                    } else if (fileType == FileTypeResolver.FileType.MOVIE) {
                        type = ResourceType.VIDEO;
                    } else if (fileType == FileTypeResolver.FileType.PHOTO) {
                        type = ResourceType.IMAGE;
                    } else {
                        String sFileName = path.toLowerCase();
                        if (sFileName.endsWith(".js")) {
                            type = ResourceType.JS;
                        } else if (sFileName.endsWith(".css")) {
                            type = ResourceType.CSS;
                        } else {
                            type = ResourceType.NONE;
                        }
                    }

                    iconPath = FileTypeResolver.getIconForName(path);
                } else {
                    type = ResourceType.NONE;
                    iconPath = "assets://filesystem_icon_default.png";
                }
            }
        } catch (Throwable e) {
            type = ResourceType.NONE;
            iconPath = "assets://filesystem_icon_default.png";
        }

        return type;
    }

    /**
     * Clearing mimeType makes getMimeType recompute it for the new type. The icon comes from the
     * remote UrlConfig for VIDEO, IMAGE, MUSIC and JS. For other types, or when no config is
     * loaded, iconPath is left unchanged.
     */
    public void setType(ResourceType type) {
        this.type = type;
        this.mimeType = null;
        UrlConfig loadedConfig = UrlConfigHolder.getUrlConfig();
        if (loadedConfig != null) {
            String icon = null;
            switch (type) {
                case VIDEO:
                    icon = loadedConfig.file_movie;
                    break;
                case IMAGE:
                    icon = loadedConfig.file_photo;
                    break;
                case MUSIC:
                    icon = loadedConfig.file_music;
                    break;
                case JS:
                    icon = loadedConfig.file_web;
                    break;
                default:
                    return;
            }

            this.iconPath = icon;
        }
    }

    /**
     * Calls getType only for its side effect of filling iconPath.
     */
    public String getIconPath() {
        if (iconPath == null) {
            getType();
        }

        return iconPath;
    }

    /**
     * 获取资源对应的MimeType
     */
    public String getMimeType() {
        if (mimeType == null) {
            String ext = null;
            try {
                Uri uri = Uri.parse(this.url);
                String path = uri.getPath();
                if (path != null) {
                    File f = new File(path);
                    String name = f.getName();
                    mimeType = FileUtils.getMimeTypeByName(name);
                    if (mimeType != null) {
                        return mimeType;
                    }
                }

                int lastDot = path.lastIndexOf('.');
                if (lastDot >= 0) {
                    String expensionName = path.substring(lastDot);
                    if (expensionName.length() < 10) {
                        ext = expensionName;
                    }
                }
            } catch (Throwable e) {

            }

            if (ext == null) {
                ext = "*";
            }

            String typeStr = "*";
            switch (getType()) {
                case IMAGE:
                    typeStr = "image";
                    break;
                case MUSIC:
                    typeStr = "audio";
                    break;
                case VIDEO:
                    typeStr = "video";
                    break;
                case JS:
                    typeStr = "text";
                    ext = "javascript";
                    break;
                case CSS:
                    typeStr = "text";
                    ext = "css";
                    break;
            }

            mimeType = String.format("%s/%s", typeStr, ext);
        }

        return mimeType;
    }
}
