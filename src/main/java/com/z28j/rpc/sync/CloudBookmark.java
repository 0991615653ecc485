/*
 * Cloud bookmark record with its server id, url, title, folder path and creation time in the
 * stated text form.
 */
package com.z28j.rpc.sync;

import java.io.Serializable;

/**
 * A bookmark as the cloud store keeps it; crate_time is "yyyy-MM-dd HH:mm:ss".
 */
public class CloudBookmark implements Serializable {

    /**
     * Has no setter; the value comes only from deserializing a server response.
     */
    private long id;

    private String url;

    private String title;

    private String path;

    /**
     * Kept as text exactly as received; nothing in this class parses it.
     */
    private String crate_time;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCrate_time() {
        return crate_time;
    }

    /**
     * Stored as given; the format is not checked.
     */
    public void setCrate_time(String crate_time) {
        this.crate_time = crate_time;
    }
}
