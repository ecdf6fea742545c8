package com.torlabex.download.engine.parse.ins.model;

import java.io.Serializable;
import java.util.List;

/** An account of the photo site, under the site's JSON names. */
public class User implements Serializable {
    private long pk;
    private String username;
    private String full_name;
    private String profile_pic_url;
    private long follower_count;
    private long following_count;
    private long media_count;
    private List<Hd_profile_pic_versions> hd_profile_pic_versions;
    private Hd_profile_pic_versions hd_profile_pic_url_info;

    public String getUserId() {
        return String.valueOf(pk);
    }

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

    public long getFollower_count() {
        return follower_count;
    }

    public long getFollowing_count() {
        return following_count;
    }

    public long getPostsCount() {
        return media_count;
    }

    public List<Hd_profile_pic_versions> getHd_profile_pic_versions() {
        return hd_profile_pic_versions;
    }

    /** The largest profile picture: the HD one when the site gives it. */
    public String getProfileUrl() {
        if (hd_profile_pic_url_info != null && hd_profile_pic_url_info.getUrl() != null) {
            return hd_profile_pic_url_info.getUrl();
        }
        return profile_pic_url;
    }

    public Users toUsers() {
        Users users = new Users();
        users.setPk(pk);
        users.setUsername(username);
        users.setFull_name(full_name);
        users.setProfile_pic_url(profile_pic_url);
        return users;
    }
}
