package com.torlabex.instagram.db;

import com.torlabex.download.engine.parse.ins.model.Item;

/** A stored post or story of the account, with how many viewers it had. */
public class InsFeedInfo {
    public Item items;
    public int viewerCount;
}
