package com.galvalia.music.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrelor.R;
import com.torlabex.download.engine.db.MediaQueryHelper;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

/**
 * Entry points of the playlist import screen.
 */
public abstract class ImportHelper {

    /** Opens the screen that takes a playlist link (ImportPlaylistActivity). */
    public static void startImport(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.galvalia.music.base.ui.ImportPlaylistActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ThreadUtils.startActivitySafely(context, intent);
    }

    public static void openFeedback(Activity activity) {
        ActivityUtils.openFeedback(activity);
    }

    /**
     * Copies the playlists, with their songs, that the app of this package keeps in its library
     * provider (whose authority is the package name) into this app's library.
     */
    public static void importFromApp(Context context, String pkg) {
        for (PlayListInfo playlist : MediaQueryHelper.queryPlayLists(context, pkg, null, null)) {
            List<MusicItemInfo> songs = MediaQueryHelper.queryMusicItems(context, pkg, "play_list_id=?",
                    new String[]{String.valueOf(playlist.id)});
            long id = MusicDbHelper.insertPlayList(context, playlist);
            MusicDbHelper.insertItemsIntoPlaylist(context, id, songs);
        }
    }

    /** Shows the steps to get a playlist link out of a music app. */
    public static void openTutorial(Activity activity) {
        new android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.import_tutorial_title)
                .setMessage(R.string.import_tutorial_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
