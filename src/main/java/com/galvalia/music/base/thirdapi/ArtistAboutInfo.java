/*
 * Holds an artist's profile details and external links, and lets a partial profile be completed
 * from a second one through copyFrom. The three link getters then pick entries out of the shared
 * externalLinks list by matching a host string from ApiUrls.
 */
package com.galvalia.music.base.thirdapi;

import api.ApiUrls;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.android.gms.common.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class ArtistAboutInfo implements Serializable {
    public String avatar;
    public String description;
    public int followerCount;
    public String listenersCount;
    public List<String> externalLinks = new ArrayList<>();

    public void addExternalLinkUrl(String url) {
        externalLinks.add(url);
    }

    /**
     * Fills only the fields still unset here. Empty strings and a followerCount of 0 count as
     * unset, so a real count of 0 is also overwritten. Links work differently: any non-empty list
     * on val replaces this one outright, and both objects then share that same list.
     */
    public void copyFrom(ArtistAboutInfo val) {
        if (TextUtils.isEmpty(avatar)) {
            avatar = val.avatar;
        }
        if (TextUtils.isEmpty(description)) {
            description = val.description;
        }
        if (TextUtils.isEmpty(listenersCount)) {
            listenersCount = val.listenersCount;
        }
        if (followerCount == 0) {
            followerCount = val.followerCount;
        }
        if (!CollectionUtils.isEmpty(val.externalLinks)) {
            externalLinks = val.externalLinks;
        }
    }

    /**
     * Returns the first link whose text contains the Instagram address, or null when none does;
     * the Facebook and Twitter getters below work the same way.
     */
    public String getInstagramUrl() {
        for (String link : externalLinks) {
            if (link.contains(ApiUrls.getInstagramUrl())) {
                return link;
            }
        }

        return null;
    }

    public String getFacebookUrl() {
        for (String link : externalLinks) {
            if (link.contains(ApiUrls.getFacebookUrl())) {
                return link;
            }
        }

        return null;
    }

    public String getTwitterUrl() {
        for (String link : externalLinks) {
            if (link.contains(ApiUrls.getTwitterUrl())) {
                return link;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "ArtistAboutInfo{" +
                "description='" + description + '\'' +
                ", followerCount=" + followerCount +
                ", listenersCount=" + listenersCount +
                ", externalLinks=" + externalLinks +
                '}';
    }
}
