package com.torlabex.download.engine.parse.ins.model;

import java.util.List;

/** The reels tray: the followed users with current stories. */
public class ReelsTrayResponse {
    private List<Tray> tray;

    public List<Tray> getTray() {
        return tray;
    }
}
