/*
 * Plain data holder for one message-list entry. Every field, including the time, the read marker
 * and the ids, is a String stored exactly as given, with no parsing or checks, so any field never
 * set stays null.
 */
package com.zalrelia.yunma.bean;

public class MsgListBean {

    /**
     * Kept as the raw text it arrives as; nothing here turns it into a date, so any sorting or
     * formatting is left to the caller.
     */
    private String create_time;
    private String logo;
    /**
     * A String rather than a boolean: whatever marker is set is kept verbatim and must be compared
     * as text.
     */
    private String read;
    private String message;
    private String nickname;
    private String del;
    /**
     * The ids below are all text too, so comparing two of them means comparing strings with
     * equals, not numbers.
     */
    private String id;
    private String info_id;
    private String member_id;
    private String remember_id;
    private String state;
    private String tid;
    private String type;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getRemember_id() {
        return remember_id;
    }

    public void setRemember_id(String remember_id) {
        this.remember_id = remember_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
