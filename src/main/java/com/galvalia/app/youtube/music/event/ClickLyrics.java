package com.galvalia.app.youtube.music.event;

/** Posted on the EventBus when the lyrics page is tapped; the player closes its panel. */
public class ClickLyrics {
}
