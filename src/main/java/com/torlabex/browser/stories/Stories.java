package com.torlabex.browser.stories;

import java.io.Serializable;
import java.util.List;

/**
 * Stories read from the social site's page: the users who posted some, and each story's media.
 */
public class Stories implements Serializable {
    public List<User> users;

    public static class User implements Serializable {
        public String id;
        public String name;
        public String avatarUrl;
        /** Seconds since the epoch. */
        public long publishTime;
        public List<StoryResModel> stories;
    }

    /** One story: its picture or video. */
    public static class StoryResModel implements Serializable {
        public String id;
        public String url;
        public String thumbnailUrl;
        public boolean isVideo;
        public long publishTime;
    }
}
