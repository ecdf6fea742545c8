/*
 * Lets the user add a non-empty selection to playlists. A playlist picker dialog opens in mode 1
 * when the activity intent's isVideoMode extra is true, and in mode 0 otherwise. Its listener
 * writes the items into each picked playlist, then shows one success toast and closes the top
 * activity.
 */
package app.menu.action;

import app.dialog2.PlaylistPickerDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;

import app.resources.StringIds;
import toast.ToastUtils;

public class PlaylistAddAction extends BaseAction {
    /**
     * Requires an Activity context because of the cast.
     */
    private boolean isVideoMode(Context context) {
        Intent intent = ((Activity) context).getIntent();
        return intent.getBooleanExtra("isVideoMode", false);
    }

    /**
     * Each selected playlist gets the whole item list by its id. An empty selection still shows
     * the success toast and closes.
     */
    private void addToPlaylists(Context context, List<MusicItemInfo> ytitems, List<PlayListInfo> selected) {
        for (PlayListInfo playlist : selected) {
            MusicDbHelper.addItemsToPlaylist(context, playlist.id, ytitems);
        }

        ToastUtils.success(Framework.getContext(), StringIds.added_to_playlist).show();
        closeActivity();
    }

    public void showPlaylistPicker(Context context, List<MusicItemInfo> ytitems) {
        if (CollectionUtils.isEmpty(ytitems)) {
            ToastUtils.warning(Framework.getContext(), StringIds.empty_selection).show();
            return;
        }

        PlaylistPickerDialog dialog = new PlaylistPickerDialog(context, isVideoMode(context) ? 1 : 0);
        dialog.setListener(selected -> addToPlaylists(context, ytitems, selected));
        dialog.show();
    }
}
