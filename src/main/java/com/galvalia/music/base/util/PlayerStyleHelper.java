/*
 * Chooses the playback cover view from a stored style number: 0 gives the square view, 1 the
 * rotating view and 2 the round view, and any other stored value also gives the square view. The
 * number is kept in AutoPlaySettings under "key_player_style" and falls back to defaultStyle when
 * unset. switchPlayerStyle advances it in a cycle.
 */
package com.galvalia.music.base.util;

import android.content.Context;

import com.galvalia.music.base.ui.view.cover.AbsPlayCoverView;
import com.galvalia.music.base.ui.view.cover.RotatePlayCoverView;
import com.galvalia.music.base.ui.view.cover.RoundPlayCoverView;
import com.galvalia.music.base.ui.view.cover.SquarePlayCoverView;
import com.torlabex.download.engine.util.AutoPlaySettings;

import app.resources.DrawableIds;

public abstract class PlayerStyleHelper {
    /**
     * This field is public and mutable. Changing it only affects reads made while no style has
     * been stored.
     */
    public static int defaultStyle = 0;
    public static int fallbackStyle = DrawableIds.playerStyleDefault;
    public static boolean coverVisible = true;
    public static boolean forceRotate = false;

    public static AbsPlayCoverView createPlayCoverView(Context context) {
        int style = getPlayerStyle();
        if (style == 0) {
            return new SquarePlayCoverView(context);
        } else if (style == 1) {
            return new RotatePlayCoverView(context);
        } else if (style == 2) {
            return new RoundPlayCoverView(context);
        } else {
            return new SquarePlayCoverView(context);
        }
    }

    private static int getPlayerStyle() {
        return AutoPlaySettings.getInt("key_player_style", defaultStyle);
    }

    public static boolean isRotateStyle() {
        return getPlayerStyle() == 1;
    }

    private static void setPlayerStyle(int style) {
        AutoPlaySettings.putInt("key_player_style", style);
    }

    // Cycles square (0) -> rotate (1) -> round (2) -> square (0).
    public static void switchPlayerStyle() {
        // The style is read once into a local, so only one of the following branches runs. For
        // example, a stored 1 sets 2, and the later check still sees 1. A stored value outside 0
        // to 2 is left unchanged.
        int style = getPlayerStyle();
        if (style == 0) {
            setPlayerStyle(1);
        }
        if (style == 1) {
            setPlayerStyle(2);
        }
        if (style == 2) {
            setPlayerStyle(0);
        }
    }
}
