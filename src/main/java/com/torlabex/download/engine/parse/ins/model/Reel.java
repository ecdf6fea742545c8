package com.torlabex.download.engine.parse.ins.model;

import java.util.List;

/** A reel: a user's current stories or one highlight, with its items. */
public class Reel {
    private String id;
    private String title;
    private User user;
    private List<Item> items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public User getUser() {
        return user;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<InsItemWrapper> wrapper() {
        List<InsItemWrapper> list = Item.wrap(items);
        for (InsItemWrapper wrapper : list) {
            if (wrapper.owner == null) {
                wrapper.owner = user;
            }
        }
        return list;
    }
}
