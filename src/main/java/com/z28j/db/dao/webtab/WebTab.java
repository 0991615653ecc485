/*
 * Holds one saved browser tab as a plain row object for WEB_TAB, and every field may be null.
 * WebTabDao fills it through the all-field constructor or the setters when reading a cursor. It
 * reads it back through the getters when binding an insert or update. The constructor's parameter
 * order matches the column order 0 to 7, so both must change together.
 */
package com.z28j.db.dao.webtab;

// Entity of table "WEB_TAB", in the form greenDAO 2 generates.
/**
 * Entity mapped to table "WEB_TAB".
 */
public class WebTab {

    /**
     * Primary key. It is null until the row is inserted, and then the DAO sets it to the SQLite
     * row id.
     */
    private Long id;
    private String url;
    private String title;
    private String screenshoturl;
    /**
     * Stored as INTEGER 1 or 0; null stays NULL in the column.
     */
    private Boolean isprivate;
    private Long time;
    private String webtop;
    private Integer lasterror;

    public WebTab() {
    }

    public WebTab(Long id, String url, String title, String screenshoturl, Boolean isprivate, Long time, String webtop, Integer lasterror) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.screenshoturl = screenshoturl;
        this.isprivate = isprivate;
        this.time = time;
        this.webtop = webtop;
        this.lasterror = lasterror;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getScreenshoturl() {
        return screenshoturl;
    }

    public void setScreenshoturl(String screenshoturl) {
        this.screenshoturl = screenshoturl;
    }

    public Boolean getIsprivate() {
        return isprivate;
    }

    public void setIsprivate(Boolean isprivate) {
        this.isprivate = isprivate;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getWebtop() {
        return webtop;
    }

    public void setWebtop(String webtop) {
        this.webtop = webtop;
    }

    public Integer getLasterror() {
        return lasterror;
    }

    public void setLasterror(Integer lasterror) {
        this.lasterror = lasterror;
    }
}
