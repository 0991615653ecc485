/*
 * Plain holder for one DOWNLOAD_FILE row: six fields that DownloadFileDao binds and reads by
 * column position, plus two values that live only on the object.
 */
package com.z28j.db.dao;

// Entity of table "DOWNLOAD_FILE", in the form greenDAO 2 generates.
/**
 * Entity mapped to table "DOWNLOAD_FILE".
 */
public class DownloadFile {

    /**
     * Null until the row is inserted. While it is null, the insert leaves _id to SQLite
     * AUTOINCREMENT, and DownloadFileDao then sets it to the new row id.
     */
    private Long id;
    private String file;
    private String url;
    private Long total_size;
    private Long time;
    private String mime;
    // Kept in memory only; not columns of the table.
    private String referer;
    /**
     * Like referer, this is null on a fresh entity built by DownloadFileDao.readEntity, because
     * the six-argument constructor never sets it.
     */
    private String userAgent;

    public DownloadFile() {
    }

    /**
     * Takes exactly the persisted columns in table order, id first and mime last; referer and
     * userAgent stay null.
     */
    public DownloadFile(Long id, String file, String url, Long total_size, Long time, String mime) {
        this.id = id;
        this.file = file;
        this.url = url;
        this.total_size = total_size;
        this.time = time;
        this.mime = mime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(Long total_size) {
        this.total_size = total_size;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
