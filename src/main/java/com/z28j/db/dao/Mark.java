/*
 * Plain holder for one MARK row with ten nullable fields, written and read by MarkDao in
 * constructor order.
 */
package com.z28j.db.dao;

// Entity of table "MARK", in the form greenDAO 2 generates.
/**
 * Entity mapped to table "MARK".
 */
public class Mark {

    /**
     * Null before insert; MarkDao then sets it to the row id that SQLite returns.
     */
    private Long id;
    private String url;
    private String title;
    private Long time;
    /**
     * MarkDao stores this as INTEGER 1 or 0; a null stays NULL.
     */
    private Boolean isprivate;
    private String iconpath;
    private Integer color;
    /**
     * A Long kept in the HISTORY_ID column. The MARK table declares no foreign key, so nothing in
     * the schema ties it to a HISTORY row.
     */
    private Long history_id;
    private String path;
    /**
     * Mapped to the column UPDATE_TIME, whose name differs from the field's spelling. Raw SQL must
     * use UPDATE_TIME, and query builders use MarkDao.Properties.UpdateTime.
     */
    private Long updateTime;

    public Mark() {
    }

    /**
     * Parameters follow the MARK column order, id first and updateTime last, matching
     * MarkDao.readEntity.
     */
    public Mark(Long id, String url, String title, Long time, Boolean isprivate, String iconpath, Integer color, Long history_id, String path, Long updateTime) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.time = time;
        this.isprivate = isprivate;
        this.iconpath = iconpath;
        this.color = color;
        this.history_id = history_id;
        this.path = path;
        this.updateTime = updateTime;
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

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public Long getHistory_id() {
        return history_id;
    }

    public void setHistory_id(Long history_id) {
        this.history_id = history_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
