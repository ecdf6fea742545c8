package com.torlabex.download.engine.parse.ins.model;

import java.util.List;

/** A post's media info: its items, the first being the post. */
public class PostInfo {
    public List<Item> items;
}
