package com.torlabex.download.engine.parse.ins.model;

import java.util.List;

/** One page of a user's posts; next_max_id is the cursor of the next page. */
public class FeedResponse {
    private List<Item> items;
    private String next_max_id;
    private boolean more_available;

    public List<Item> getItems() {
        return items;
    }

    public String getNext_max_id() {
        return next_max_id;
    }

    public boolean getMore_available() {
        return more_available;
    }

    public List<InsItemWrapper> wrapper() {
        return Item.wrap(items);
    }
}
