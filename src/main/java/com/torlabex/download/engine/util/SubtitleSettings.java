/*
 * Keeps the subtitle style (text size, text color, background color, background transparency and a
 * drag switch) as global PreferenceStore values, and per-item on/off switches for two subtitle
 * tracks in the "subtitle" preference file. Every setter, and resetSubtitleStyle, posts a
 * SubtitleStyleChangedEvent on the default EventBus so subscribers can redraw. Whether a track is
 * on depends on a subtitle file existing for the player's current item, whichever entry is passed
 * in.
 */
package com.torlabex.download.engine.util;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;

import app.res.ids.MiscResIds;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.SubtitleStyleChangedEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import prefs.PreferenceStore;

public abstract class SubtitleSettings {
    private static int defaultTextSize = 13;
    /**
     * This and defaultBgColor are color resource ids. They are resolved to colors with
     * Context.getColor only when no color is stored.
     */
    public static int defaultTextColor = MiscResIds.subtitleTextColor;
    private static int defaultBgColor = android.R.color.black;
    private static int defaultBgTrans = 100;

    /**
     * SUB1 gives "key_subtitle_v1_<id>", and any other index gives "key_subtitle_v2_<id>". The
     * entry must be non-null, because it is dereferenced here.
     */
    private static String subtitleKey(MusicItemInfo entry, MediaPlayer.SubtitleIndex subIndex) {
        String entityUniqueId = entry.getMediaUniqueId();
        return subIndex == MediaPlayer.SubtitleIndex.SUB1
                ? "key_subtitle_v1_" + entityUniqueId
                : "key_subtitle_v2_" + entityUniqueId;
    }

    public static int getSubtitleBgColor() {
        // Stored values are resolved colors, while the default is resolved from the resource on
        // each call.
        return PreferenceStore.getInt("key_subtitle_bg_color", Framework.getContext().getColor(defaultBgColor));
    }

    public static int getSubtitleTextColor() {
        return PreferenceStore.getInt("key_subtitle_text_color", Framework.getContext().getColor(defaultTextColor));
    }

    public static int getSubtitleTextSize() {
        return PreferenceStore.getInt("key_subtitle_text_size", defaultTextSize);
    }

    public static int getSubtitleBgTrans() {
        return PreferenceStore.getInt("key_subtitle_bg_trans", defaultBgTrans);
    }

    public static boolean hasSubtitleFile(Context ctx, MediaPlayer.SubtitleIndex subIndex) {
        // Always checks the player's current item. With no current item the answer is false.
        MusicItemInfo entry = MediaPlayer.getInstance().getCurrentItem();
        if (entry == null) return false;

        // Checks the file on disk on every call.
        return MediaPlayer.getSubtitleFile(ctx, entry, subIndex).exists();
    }

    public static boolean isSubtitleDraggable() {
        return PreferenceStore.getBoolean("key_subtitle_drag", true);
    }

    public static boolean isSubtitleEnabled(MusicItemInfo entry, MediaPlayer.SubtitleIndex subIndex) {
        // The file check uses the player's current item, not this entry, so an entry that is not
        // playing can still report true.
        if (entry == null || !hasSubtitleFile(Framework.getContext(), subIndex)) {
            return false;
        }
        // Defaults to enabled when a file exists and the user never switched the track off.
        return SharePreferenceManager.getBoolean(Framework.getContext(), "subtitle", subtitleKey(entry, subIndex), true);
    }

    public static boolean isCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex subIndex) {
        return isSubtitleEnabled(MediaPlayer.getInstance().getCurrentItem(), subIndex);
    }

    public static void notifySubtitleStyleChanged() {
        EventBus.getDefault().post(new SubtitleStyleChangedEvent());
    }

    public static void resetSubtitleStyle() {
        // Removing the keys returns each getter to its built-in default.
        PreferenceStore.remove("key_subtitle_text_size");
        PreferenceStore.remove("key_subtitle_text_color");
        PreferenceStore.remove("key_subtitle_bg_color");
        PreferenceStore.remove("key_subtitle_bg_trans");
        PreferenceStore.remove("key_subtitle_drag");
        notifySubtitleStyleChanged();
    }

    public static void setSubtitleBgColor(int color) {
        PreferenceStore.putInt("key_subtitle_bg_color", color);
        notifySubtitleStyleChanged();
    }

    public static void setSubtitleTextColor(int color) {
        PreferenceStore.putInt("key_subtitle_text_color", color);
        notifySubtitleStyleChanged();
    }

    public static void setSubtitleTextSize(int textSize) {
        PreferenceStore.putInt("key_subtitle_text_size", textSize);
        notifySubtitleStyleChanged();
    }

    public static void setSubtitleBgTrans(int trans) {
        PreferenceStore.putInt("key_subtitle_bg_trans", trans);
        notifySubtitleStyleChanged();
    }

    public static void setSubtitleEnabled(MusicItemInfo entry, MediaPlayer.SubtitleIndex subIndex, boolean enabled) {
        // Posts the style event even though only a per-item switch changed, so every change
        // reaches the same subscribers.
        SharePreferenceManager.putBoolean(Framework.getContext(), "subtitle", subtitleKey(entry, subIndex), enabled);
        notifySubtitleStyleChanged();
    }

    public static void setCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex subIndex, boolean enabled) {
        MusicItemInfo entry = MediaPlayer.getInstance().getCurrentItem();
        // With nothing playing, nothing is stored and no event is posted.
        if (entry == null) return;

        setSubtitleEnabled(entry, subIndex, enabled);
    }
}
