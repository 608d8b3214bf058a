/*
 * Holds one hazard found during a check, as strings plus an array of picture paths. No method
 * parses or validates, so each getter returns exactly what its setter stored, and all fields stay
 * null until they are set.
 */
package com.telnorix.risk.model.hiddendanger;

/**
 * 隐患发现记录
 */
public class DangerBean {
    /**
     * hid identifies the hazard; gid is a separate rectification id with its own setter.
     */
    private String hid; // 隐患ID
    private String hcontent; // 隐患描述
    private String areaname; // 区域名称
    private String htypename; // 隐患状态名称
    /**
     * The state code is text, so it is compared as a string with "-1", "0", "4" or "5". htypename
     * holds the label separately, and nothing here keeps the two in step.
     */
    private String htype; // 隐患状态 -1 未辨识 0 整改中 4 无隐患 5 已整改
    private String proname; // 检查项目名称
    private String source; // 来源
    private String time; // 发现时间
    private String reason; // 无隐患原因
    private String gid; // 整改ID
    private String[] filepath; // 隐患图片

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getHcontent() {
        return hcontent;
    }

    public void setHcontent(String hcontent) {
        this.hcontent = hcontent;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getHtypename() {
        return htypename;
    }

    public void setHtypename(String htypename) {
        this.htypename = htypename;
    }

    public String getHtype() {
        return htype;
    }

    public void setHtype(String htype) {
        this.htype = htype;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String[] getFilepath() {
        return filepath;
    }

    /**
     * setFilepath stores the caller's array itself, not a copy, so changes to that array show
     * through getFilepath.
     */
    public void setFilepath(String[] filepath) {
        this.filepath = filepath;
    }
}
