package com.torlabex.download.engine.parse.ins.model;

/** A user's profile info response. */
public class ProfileInfo {
    private User user;

    public User getUser() {
        return user;
    }
}
