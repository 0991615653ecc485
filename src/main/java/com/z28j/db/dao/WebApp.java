/*
 * Plain holder for one WEB_APP row with nine nullable fields, written and read by WebAppDao in
 * constructor order.
 */
package com.z28j.db.dao;

// Entity of table "WEB_APP", in the form greenDAO 2 generates.
/**
 * Entity mapped to table "WEB_APP".
 */
public class WebApp {

    /**
     * The database row key, null until WebAppDao sets it after insert; it is separate from wid.
     */
    private Long id;
    /**
     * A TEXT column of its own, with no UNIQUE constraint in WEB_APP, so several rows may hold the
     * same wid.
     */
    private String wid;
    private String category;
    private String name;
    private String url;
    private String iconurl;
    /**
     * Stored as TEXT, unlike the Integer color of History and Mark; WebAppDao passes the string
     * through unchanged.
     */
    private String bgcolor;
    private String iconcolor;
    /**
     * The only numeric field besides id, stored in an INTEGER column and read back with getInt.
     */
    private Integer iconpadding;

    public WebApp() {
    }

    /**
     * Arguments follow the WEB_APP column order, id first and iconpadding last.
     */
    public WebApp(Long id, String wid, String category, String name, String url, String iconurl, String bgcolor, String iconcolor, Integer iconpadding) {
        this.id = id;
        this.wid = wid;
        this.category = category;
        this.name = name;
        this.url = url;
        this.iconurl = iconurl;
        this.bgcolor = bgcolor;
        this.iconcolor = iconcolor;
        this.iconpadding = iconpadding;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getIconcolor() {
        return iconcolor;
    }

    public void setIconcolor(String iconcolor) {
        this.iconcolor = iconcolor;
    }

    public Integer getIconpadding() {
        return iconpadding;
    }

    public void setIconpadding(Integer iconpadding) {
        this.iconpadding = iconpadding;
    }
}
