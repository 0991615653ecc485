/*
 * Plain holder for one HISTORY row with nine nullable fields, written and read by HistoryDao in
 * constructor order.
 */
package com.z28j.db.dao;

// Entity of table "HISTORY", in the form greenDAO 2 generates.
/**
 * Entity mapped to table "HISTORY".
 */
public class History {

    /**
     * Null before insert; HistoryDao then sets it from the new row id.
     */
    private Long id;
    private String url;
    private String title;
    private Long time;
    /**
     * HistoryDao stores this as INTEGER 1 or 0, and a null stays NULL, so the value can be true,
     * false or unset.
     */
    private Boolean isprivate;
    private String iconpath;
    /**
     * Uses the same encoding as isprivate: on reading, any nonzero column value gives true.
     */
    private Boolean ismark;
    /**
     * Kept as an Integer and bound as a long, so any int value reads back unchanged.
     */
    private Integer color;
    private Integer type;

    public History() {
    }

    /**
     * The argument order matches the HISTORY columns and the cursor order that
     * HistoryDao.readEntity passes, id first and type last.
     */
    public History(Long id, String url, String title, Long time, Boolean isprivate, String iconpath, Boolean ismark, Integer color, Integer type) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.time = time;
        this.isprivate = isprivate;
        this.iconpath = iconpath;
        this.ismark = ismark;
        this.color = color;
        this.type = type;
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

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Boolean getIsprivate() {
        return isprivate;
    }

    public void setIsprivate(Boolean isprivate) {
        this.isprivate = isprivate;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public Boolean getIsmark() {
        return ismark;
    }

    public void setIsmark(Boolean ismark) {
        this.ismark = ismark;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
