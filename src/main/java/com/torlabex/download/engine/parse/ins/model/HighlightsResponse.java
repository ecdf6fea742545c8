package com.torlabex.download.engine.parse.ins.model;

import java.util.List;

/** A user's highlight tray, or (for IGTV) a channel's items. */
public class HighlightsResponse {
    private List<Tray> tray;
    private List<Item> items;

    public List<Tray> getTray() {
        return tray;
    }

    public List<InsItemWrapper> wrapper() {
        return Item.wrap(items);
    }
}
