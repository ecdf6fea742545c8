/*
 * Shows a playlist picker so that one or more media items can be added to user playlists. The
 * public entry points dispatch on the item class: MusicItemInfo goes to the single or multi
 * import, and TSongInfo lists are first converted to MusicItemInfo. Each import stops unless the
 * context is in the foreground and, for lists, the list is non-empty. It then picks a media type
 * from the URL, opens PlaylistPickerDialog, writes the items into each chosen playlist through
 * MediaRecordDb, shows a toast, and calls the dismiss callback when the dialog closes.
 */
package com.elrelor.api;

import app.dialog2.PlaylistPickerDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elrelor.R;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.whatsapp.sticker.api.IDownloadService;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import toast.ToastUtils;

public class DownloadServiceImpl implements IDownloadService {
    @Override
    public void onInsRepost(Context context, Object object) {
    }

    @Override
    public void add2Playlist(Context context, String reqUrl, String pageUrl, Object object, Class cls, DismissCallback callback) {
        // Other classes are ignored. The cast depends on object really being a MusicItemInfo
        // whenever cls says so.
        if (cls == MusicItemInfo.class) {
            importSingleMusic2Playlist(context, reqUrl, pageUrl, (MusicItemInfo) object, callback);
        }
    }

    @Override
    public void batchAdd2Playlist(Context context, String origUrl, String pageUrl, List itemList, Class cls, DismissCallback callback) {
        // These are two separate checks, but cls can equal only one class, so at most one import
        // runs.
        if (cls == TSongInfo.class) {
            importSongs2Playlist(context, origUrl, pageUrl, itemList, callback);
        }
        if (cls == MusicItemInfo.class) {
            //noinspection unchecked
            importMulMusic2Playlist(context, origUrl, pageUrl, itemList, callback);
        }
    }

    @Override
    public boolean supportPrivateSpace() {
        return false;
    }

    private void importMulMusic2Playlist(Context context, String url, String pageUrl, List<MusicItemInfo> itemList, DismissCallback callback) {
        // Returns without showing anything when the context is not in the foreground or the list
        // is null or empty.
        if (!ThreadUtils.isForeground(context) || CollectionUtils.isEmpty(itemList)) {
            return;
        }
        // Only the first item decides the media type for the whole list.
        int mediaType = judgePlaylistMediaType(url, itemList.get(0));

        PlaylistPickerDialog dialog = new PlaylistPickerDialog(context, pageUrl, mediaType);
        // The watchlist option is enabled only when every item has a nonzero tbId (see
        // isTmdbItems).
        dialog.setWatchlistEnabled(isTmdbItems(itemList));
        dialog.setListener(selectedItemList -> {
            for (PlayListInfo info : selectedItemList) {
                // The same itemList is added to every playlist the user selected.
                MediaRecordDb.addItemsToPlaylist(Framework.getContext(), info.id, itemList);
            }
            ToastUtils.makeText(Framework.getContext(), R.string.added_to_playlist).show();
        });
        // The callback fires on every dismissal, not only after playlists are picked.
        dialog.setOnDismissListener(dialog1 -> {
            if (callback != null) {
                callback.onDismissed();
            }
        });
        dialog.show();
    }

    private boolean isTmdbItems(List<MusicItemInfo> mulList) {
        for (MusicItemInfo itemInfo : mulList) {
            // A single item with tbId 0 turns the option off. An empty list would return true, but
            // the caller rejects empty lists before this runs.
            if (itemInfo.tbId == 0) {
                return false;
            }
        }

        return true;
    }

    private void importSingleMusic2Playlist(Context context, String url, String pageUrl, MusicItemInfo itemInfo, DismissCallback callback) {
        if (!ThreadUtils.isForeground(context)) {
            return;
        }

        int mediaType = judgePlaylistMediaType(url, itemInfo);
        PlaylistPickerDialog dialog = new PlaylistPickerDialog(context, pageUrl, mediaType);
        // A single item needs a positive tbId, while isTmdbItems rejects only exactly 0.
        dialog.setWatchlistEnabled(itemInfo.tbId > 0);
        dialog.setListener(selectedItemList -> {
            for (PlayListInfo info : selectedItemList) {
                // Uses addItemToPlaylistReplacing for each chosen playlist, whereas the list paths
                // use addItemsToPlaylist.
                MediaRecordDb.addItemToPlaylistReplacing(Framework.getContext(), itemInfo, info.id);
            }
            ToastUtils.makeText(Framework.getContext(), R.string.added_to_playlist).show();
        });
        dialog.setOnDismissListener((DialogInterface dialog1) -> {
            if (callback != null) {
                callback.onDismissed();
            }
        });
        dialog.show();
    }

    private void importSongs2Playlist(Context context, String url, String pageUrl, List<TSongInfo> songList, DismissCallback callback) {
        if (!ThreadUtils.isForeground(context) || CollectionUtils.isEmpty(songList)) {
            return;
        }
        List<MusicItemInfo> itemList = new ArrayList<>();
        for (TSongInfo songInfo : songList) {
            // Every converted song gets the same isMusicVideo value, because it is taken from the
            // source URL and not from the song.
            MusicItemInfo item = songInfo.convert2MusicItemInfo();
            item.isMusicVideo = UrlValidator.isYoutubeLongUrl(url);
            itemList.add(item);
        }

        int mediaType = judgePlaylistMediaType(url, itemList.get(0));
        PlaylistPickerDialog dialog = new PlaylistPickerDialog(context, pageUrl, mediaType);
        // The suggested playlist name comes from the URL's list parameter, or from the whole URL
        // if that parameter is absent (see extraPlaylistId).
        dialog.setDefaultName(extraPlaylistId(url));
        dialog.setListener(selectedItemList -> {
            for (PlayListInfo info : selectedItemList) {
                MediaRecordDb.addItemsToPlaylist(Framework.getContext(), info.id, itemList);
            }
            ToastUtils.makeText(Framework.getContext(), R.string.added_to_playlist).show();
        });
        dialog.setOnDismissListener(dialog1 -> {
            if (callback != null) {
                callback.onDismissed();
            }
        });
        dialog.show();
    }

    /**
     * Returns 0 or 1, and URL rules win over the item. A short YouTube URL, or a URL containing
     * apple, spotify or tidal, gives 0; a long YouTube URL gives 1. Only for an empty URL or one
     * with no match does the item decide: a nonzero mediaType gives 0, and zero gives 1.
     */
    private int judgePlaylistMediaType(String url, MusicItemInfo itemInfo) {
        if (!TextUtils.isEmpty(url)) {
            if (UrlValidator.isYoutubeShortUrl(url)) {
                return 0;
            }

            if (UrlValidator.isYoutubeLongUrl(url)) {
                return 1;
            }

            if (url.contains("apple") || url.contains("spotify") || url.contains("tidal")) {
                return 0;
            }
        }

        return itemInfo.mediaType != 0 ? 0 : 1;
    }

    /**
     * Returns the list query value with "VL" added in front only when it is missing, so list=abc
     * gives "VLabc" and list=VLabc stays the same. When there is no non-empty list value, the
     * whole URL is returned.
     */
    private static String extraPlaylistId(String url) {
        Map<String, String> paramMap = NetUtil.parseQuery(url);
        if (paramMap != null && paramMap.containsKey("list")) {
            String val = paramMap.get("list");
            if (!TextUtils.isEmpty(val)) {
                if (!val.startsWith("VL")) {
                    val = "VL" + val;
                }
                return val;
            }
        }

        return url;
    }
}
