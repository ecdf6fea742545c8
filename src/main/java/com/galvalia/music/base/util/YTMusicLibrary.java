/*
 * Keeps song, playlist and podcast saved state in the local database, plus a per-process set of
 * liked video ids, and mirrors each change to YouTube Music. Every local change is written and
 * toasted first. Remote like and remove-like calls run on TaskExecutor only when the user is
 * logged in, the id is non-empty and the API params are available. Each one first blocks for up to
 * 10 seconds to fetch the song item whose params the request needs. Playlist save and removal
 * write the database, then save or unsave YouTube playlists remotely.
 */
package com.galvalia.music.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.api.request.YTSubtitleCallback;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.util.SmartDownloadManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.resources.StringIds;
import toast.ToastUtils;

/**
 * YouTube Music 媒体库操作（收藏、喜欢）统一封装。
 */
public abstract class YTMusicLibrary {

    /**
     * Video ids toggled by toggleLike in this session.
     */
    private static final Set<String> likedVideoIds = new HashSet<>();

    private static void likeAsync(String videoId) {
        if (YTStoreHelper.isLoggedIn()
                && !TextUtils.isEmpty(videoId)
                && YTMApiParams.get().isAvailable()) {
            // The work runs off the caller's thread because sendLike blocks while it fetches the
            // song item.
            TaskExecutor.execute(() -> sendLike(videoId));
        }
    }

    private static void dislikeAsync(String videoId) {
        if (YTStoreHelper.isLoggedIn()
                && !TextUtils.isEmpty(videoId)
                && YTMApiParams.get().isAvailable()) {
            TaskExecutor.execute(() -> sendDislike(videoId));
        }
    }

    /**
     * 判断视频是否已被 toggleLike 标记
     */
    public static boolean isVideoLiked(Context context, MusicItemInfo musicItemInfo) {
        // Reads only the in-memory set, not the database, so this is false after a process restart
        // until toggleLike runs again.
        return likedVideoIds.contains(musicItemInfo.ytVideoId);
    }

    /**
     * 判断音乐是否已收藏
     */
    public static boolean isMusicSaved(Context context, MusicItemInfo musicInfo) {
        return AlbumArtistDao.isMusicSaved(context, musicInfo);
    }

    /**
     * 判断歌单是否已收藏
     */
    public static boolean isPlaylistSaved(Context context, YTMPlaylist ytmPlaylist) {
        // Playlists and podcast channels are both looked up by browseId with the same database
        // check.
        return MusicDbHelper.playListExists(context, ytmPlaylist.browseId);
    }

    /**
     * 判断播客频道是否已收藏
     */
    public static boolean isPodcastSaved(Context context, YTMPodcastChannel ytmPodcastChannel) {
        return MusicDbHelper.playListExists(context, ytmPodcastChannel.browseId);
    }

    private static void sendLike(String videoId) {
        YTMSongItem songItem = fetchSongItem(videoId);
        // songItem is never null. After an error or a timeout it is a freshly constructed item,
        // and its likeParams are passed on as they are.
        YTMRequest.like(videoId, songItem.likeParams, null);

    }

    private static void sendDislike(String videoId) {
        YTMSongItem songItem = fetchSongItem(videoId);
        YTMRequest.dislike(videoId, songItem.dislikeParams, new YTSubtitleCallback());
    }

    private static void sendRemoveLike(String videoId) {
        YTMSongItem songItem = fetchSongItem(videoId);
        YTMRequest.removeLike(videoId, songItem.removeLikeParams, new YTSubtitleCallback());
    }

    // 同步等待歌曲信息，最多 10 秒
    private static YTMSongItem fetchSongItem(String videoId) {
        // A one-element array lets the anonymous listener hand back its result, because captured
        // locals must be effectively final.
        final YTMSongItem[] ret = {null};
        final CountDownLatch successSignal = new CountDownLatch(1);
        YTMRequest.fetchSongItem(videoId, new YTReqListener<YTMSongItem>() {
            @Override
            public void onSuccess(YTMSongItem item) {
                ret[0] = item;
                successSignal.countDown();
            }

            @Override
            public void onError(String tag, int code, String msg) {
                // On error, an empty item is stored so the wait ends at once instead of timing
                // out.
                ret[0] = new YTMSongItem();
                successSignal.countDown();
            }
        });
        try {
            // Blocks the calling thread for up to 10 seconds. A timeout or an interrupt is
            // ignored, and execution falls through to the fallback below.
            successSignal.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        // Null here means the request did not answer in time, so a blank item is returned instead.
        return ret[0] != null ? ret[0] : new YTMSongItem();
    }

    public static void toggleLike(Context context, MusicItemInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }
        // Each call flips membership. The first call for an id adds it, marks the song saved and
        // sends a like. The next call removes it, marks the song unsaved and sends remove-like. A
        // null id is toggled too, but the empty-id guard skips its remote call.
        if (likedVideoIds.contains(musicInfo.ytVideoId)) {
            likedVideoIds.remove(musicInfo.ytVideoId);
        } else {
            likedVideoIds.add(musicInfo.ytVideoId);
        }
        AlbumArtistDao.setMusicSaved(context, musicInfo, likedVideoIds.contains(musicInfo.ytVideoId));
        ToastUtils.makeText(Framework.getContext(), StringIds.likeToggled).show();
        if (likedVideoIds.contains(musicInfo.ytVideoId)) {
            likeAsync(musicInfo.ytVideoId);
        } else {
            removeLikeAsync(musicInfo.ytVideoId);
        }
    }

    /**
     * 设置当前音乐是否已保存
     */
    public static void setMusicSaved(Context context, MusicItemInfo musicInfo, boolean saved) {
        // Unsaving clears the database flag and sends remove-like. The toast text depends on
        // whether the item is a podcast.
        if (!saved) {
            AlbumArtistDao.setMusicSaved(context, musicInfo, false);
            ToastUtils.makeText(Framework.getContext(), musicInfo.isPodcast ? StringIds.podcastUnsaved : StringIds.musicUnsaved).show();
            removeLikeAsync(musicInfo.ytVideoId);
        } else {
            AlbumArtistDao.setMusicSaved(context, musicInfo, true);
            ToastUtils.makeText(Framework.getContext(), musicInfo.isPodcast ? StringIds.podcastSaved : StringIds.musicSaved).show();
            likeAsync(musicInfo.ytVideoId);
            // Only saving, not unsaving, asks SmartDownloadManager to start if needed.
            SmartDownloadManager.startIfNeeded(context);
        }
    }

    private static void removeLikeAsync(String videoId) {
        if (YTStoreHelper.isLoggedIn()
                && !TextUtils.isEmpty(videoId)
                && YTMApiParams.get().isAvailable()) {
            TaskExecutor.execute(() -> sendRemoveLike(videoId));
        }
    }

    public static void removePlaylist(Context context, YTMPlaylist playlist) {
        // The local row is deleted by browseId before any remote call, so it stays removed even if
        // no remote unsave happens.
        MusicDbHelper.deleteByThirdPlaylistId(context, playlist.browseId);
        ToastUtils.makeText(Framework.getContext(), StringIds.playlistRemoved).show();
        if ("youtube".equals(playlist.apiSource)) {
            syncPlaylistToCloud(playlist);
        }
    }

    private static void syncPlaylistToCloud(YTMPlaylist playlist) {
        if (!YTMApiParams.get().isAvailable()) {
            return;
        }
        // 云端有收藏歌单，需要删除歌单
        if (TextUtils.isEmpty(playlist.playlistId)) {
            YTMRequest.getPlaylistSongs(playlist, null, new YTReqListener<YTPageData>() {
                @Override
                public void onSuccess(YTPageData page) {
                    if (!TextUtils.isEmpty(playlist.playlistId)
                            && YTStoreHelper.isLoggedIn()) {
                        YTMRequest.unsavePlaylist(playlist.playlistId, new YTSubtitleCallback());
                    }
                }

                @Override
                public void onError(String tag, int code, String msg) {
                }
            });
        } else {
            YTMRequest.unsavePlaylist(playlist.playlistId, new YTSubtitleCallback());
        }
    }

    /**
     * 保存当前歌单
     */
    public static void savePlaylist(Context context, YTMPlaylist playlist) {
        // The local insert and the toast always happen. The remote save needs API params, a login,
        // a YouTube source and a known playlistId. Unlike removal, no lookup is made when the id
        // is missing.
        MusicDbHelper.insertPlayList(context, playlist.convert2PlaylistInfo());
        ToastUtils.makeText(Framework.getContext(), StringIds.playlistSaved).show();
        if (YTMApiParams.get().isAvailable()
                && YTStoreHelper.isLoggedIn()) {
            if ("youtube".equals(playlist.apiSource)
                    && !TextUtils.isEmpty(playlist.playlistId)) {
                YTMRequest.savePlaylist(playlist.playlistId, new YTSubtitleCallback());
            }
        }
    }
}
