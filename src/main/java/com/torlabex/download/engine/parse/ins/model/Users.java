package com.torlabex.download.engine.parse.ins.model;

import java.io.Serializable;

/** A stored account row: the user plus when it changed and its totals on the owner's posts. */
public class Users implements Serializable {
    private long pk;
    private String username;
    private String full_name;
    private String profile_pic_url;
    public long changedTime;
    public long totalLikeCount;
    public long totalCommentCount;
    public long totalViewerCount;

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public User convert2User() {
        User user = new User();
        user.setPk(pk);
        user.setUsername(username);
        user.setFull_name(full_name);
        user.setProfile_pic_url(profile_pic_url);
        return user;
    }
}
