package com.torlabex.download.engine.parse.ins.model;

import java.util.List;

/** A user's current stories. */
public class StoryResponse {
    private Reel reel;

    public Reel getReel() {
        return reel;
    }

    public List<InsItemWrapper> wrapper() {
        return reel == null ? null : reel.wrapper();
    }
}
