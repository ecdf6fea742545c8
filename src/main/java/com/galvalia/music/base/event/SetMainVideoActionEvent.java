package com.galvalia.music.base.event;

/**
 * Asks the video screen to show or hide its main video view.
 */
public class SetMainVideoActionEvent {
    public final boolean isShow;

    public SetMainVideoActionEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
