/*
 * Routes music lookups through listener callbacks, choosing between YTMRequest and ArtistApi:
 * playlist pages, song details, album, artist and song searches, and artist detail. Each search
 * first checks the network. It uses YTM search tabs when YTMApiParams is available and the config
 * supports the music library. If the tab list request fails, it falls back to an ArtistApi search
 * handed to TaskExecutor, where a collector and a CountDownLatch block for up to 10 seconds.
 * Matching fetches the tabs, then picks the TOP item, the first result of a typed tab or, for
 * songs with no tab, the first YtMusicSearch hit. resolveVideoId and matchArtistToYoutube block
 * their calling thread on a latch.
 */
package com.galvalia.music.base.util;

import api.ArtistApi;

import android.content.Context;
import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMItem.YTMItemType;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMSearchTab;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import recognition.LocalRecognizer;
import app.resources.StringIds;
import ytmusic.YtMusicSearch;

/**
 * Has only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class MusicApiHelper {

    /**
     * YouTube playlists are fetched page by page using pageInfo. Every other source goes through
     * ArtistApi and arrives as one page.
     */
    public static void loadPlaylistPage(YTMPlaylist ytmPlaylist, YTPageData.PageInfo pageInfo, YTReqListener<YTPageData<MusicItemInfo>> listener) {
        // The literal is compared first, so a null apiSource takes the local path instead of
        // throwing.
        if (!"youtube".equals(ytmPlaylist.apiSource)) {
            loadPlaylistFromLocal(ytmPlaylist, listener);
            return;
        }
        YTMRequest.getPlaylistSongs(ytmPlaylist, pageInfo, new YTReqListener<YTPageData<YTMItem>>() {
            @Override
            public void onSuccess(YTPageData<YTMItem> itemYTPageData) {
                YTPageData<MusicItemInfo> musicItemInfoYTPageData = new YTPageData<>();
                // The next page's info is carried over unchanged, so the caller can pass it back
                // in to load the following page.
                musicItemInfoYTPageData.nextPageInfo = itemYTPageData.nextPageInfo;
                musicItemInfoYTPageData.data = toMusicItemInfos(itemYTPageData.data);
                listener.onSuccess(musicItemInfoYTPageData);
            }

            @Override
            public void onError(String errorMessage, int responseCode, String errorReason) {
                listener.onError(errorMessage, responseCode, errorReason);
            }
        });
    }

    /**
     * Besides delivering the songs, this fills in the title, subtitle and artwork of the passed
     * YTMPlaylist before onSuccess is called.
     */
    private static void loadPlaylistFromLocal(YTMPlaylist ytmPlaylist, YTReqListener<YTPageData<MusicItemInfo>> listener) {
        TPlaylistInfo playlistInfo = toPlaylistInfo(ytmPlaylist);
        ArtistApi.getPlaylist(playlistInfo, new TApiListener<TPlaylistInfo>() {
            @Override
            public void onSuccess(TPlaylistInfo tPlaylistInfo) {
                // A null or empty song list becomes an error with code -1 and reason "no data".
                // Calling this listener's own onError forwards it to the outer listener. The
                // get(0) calls below rely on this check.
                if (CollectionUtils.isEmpty(tPlaylistInfo.songInfoList)) {
                    onError("", -1, "no data");
                    return;
                }

                // The title starts as the plain playlist string. It is wrapped with
                // titleWithArtistFormat only when an artist is known, taken from the playlist or
                // else from its first song.
                ytmPlaylist.title = Framework.getContext().getString(StringIds.playlistTitle);
                String artist = tPlaylistInfo.artist;
                if (TextUtils.isEmpty(artist)) {
                    artist = tPlaylistInfo.songInfoList.get(0).artistName;
                }
                if (!TextUtils.isEmpty(artist)) {
                    ytmPlaylist.title = Framework.getContext().getString(StringIds.titleWithArtistFormat, ytmPlaylist.title, artist);
                }
                ytmPlaylist.subtitle = getPlaylistSubtitle(Framework.getContext(), tPlaylistInfo);

                // Artwork is chosen in order: the playlist's existing artwork, then the playlist's
                // artworkUrl, then the first song's artworkUrl.
                if (TextUtils.isEmpty(ytmPlaylist.artwork)) {
                    ytmPlaylist.artwork = tPlaylistInfo.artworkUrl;
                }
                if (TextUtils.isEmpty(ytmPlaylist.artwork)) {
                    ytmPlaylist.artwork = tPlaylistInfo.songInfoList.get(0).artworkUrl;
                }

                YTPageData<MusicItemInfo> pageData = new YTPageData<>();
                pageData.data = toSongItemInfos(tPlaylistInfo.songInfoList);
                // A fresh PageInfo is set rather than null, since the whole song list arrives in
                // this single response.
                pageData.nextPageInfo = new YTPageData.PageInfo();
                listener.onSuccess(pageData);
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                listener.onError(message, code, errorReason);
            }
        });
    }

    /**
     * With a YouTube video id, the song is fetched directly and converted to a YTMItem. Without
     * one, the best SONG match for the item's query is searched instead.
     */
    public static void loadSongDetail(MusicItemInfo musicItemInfo, YTReqListener<YTMItem> listener) {
        if (!TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
            loadSongByVideoId(musicItemInfo.ytVideoId, new YTReqListener<>() {
                @Override
                public void onSuccess(YTMSongItem preSongItem) {
                    listener.onSuccess(preSongItem.convert2YTMItem());
                }

                @Override
                public void onError(String message, int code, String errorReason) {
                    listener.onError(message, code, errorReason);
                }
            });
            SLogger.d("request song detail by videoId, videoId: " + musicItemInfo.ytVideoId);
            return;
        }

        searchSongByQuery(musicItemInfo, listener);
        SLogger.d("request song detail by search, query: " + musicItemInfo.getQuery());
    }

    /**
     * Passes the searchAndMatch result and errors through unchanged.
     */
    private static void searchSongByQuery(MusicItemInfo musicItemInfo, YTReqListener<YTMItem> listener) {
        searchAndMatch(YTMItemType.SONG, musicItemInfo.getQuery(), new YTReqListener<YTMItem>() {
            @Override
            public void onSuccess(YTMItem ytmItem) {
                listener.onSuccess(ytmItem);
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                listener.onError(message, code, errorReason);
            }
        });
    }

    /**
     * Thin relay over YTMRequest.fetchSongItem that forwards both callbacks.
     */
    public static void loadSongByVideoId(String videoId, YTReqListener<YTMSongItem> listener) {
        YTMRequest.fetchSongItem(videoId, new YTReqListener<YTMSongItem>() {
            @Override
            public void onSuccess(YTMSongItem songItem) {
                listener.onSuccess(songItem);
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                listener.onError(message, code, errorReason);
            }
        });
    }

    /**
     * The listener is raw. On the YTM path it receives a list of convert2AlbumInfo results; on the
     * ArtistApi path it receives whatever the album collector gathered. With no network it gets
     * code -1 before any request is made.
     */
    public static void searchAlbums(String query, YTReqListener listener) {
        if (!NetUtil.isNetworkAvailable(Framework.getContext())) {
            listener.onError("", -1, "network not available");
            return;
        }

        // Both conditions are needed for the tab search; otherwise the ArtistApi search runs on
        // TaskExecutor straight away.
        if (YTMApiParams.get().isAvailable() && Framework.getConfig().supportMusicLibrary()) {
            YTMRequest.getSearchTabs(query, new YTReqListener<List<YTMSearchTab>>() {
                @Override
                public void onSuccess(List<YTMSearchTab> searchTabs) {
                    // A missing ALBUM tab or a failed searchByTab is reported as is. Only a
                    // failure to fetch the tab list falls back to ArtistApi.
                    searchInTab(YTMItemType.ALBUM, query, searchTabs, new YTReqListener<List<YTMItem>>() {
                        @Override
                        public void onSuccess(List<YTMItem> ytmItems) {
                            List albumInfos = new ArrayList<>();
                            for (YTMItem ytmItem : ytmItems) {
                                albumInfos.add(ytmItem.convert2AlbumInfo());
                            }
                            listener.onSuccess(albumInfos);
                        }

                        @Override
                        public void onError(String message, int code, String errorReason) {
                            listener.onError(message, code, errorReason);
                        }
                    });
                }

                @Override
                public void onError(String message, int code, String errorReason) {
                    // A failed tab list request switches to the ArtistApi album search instead of
                    // reporting the error.
                    retryAlbumSearch(query, listener);
                }
            });
            return;
        }

        searchAlbumsInBackground(query, listener);
    }

    private static void searchAlbumsInBackground(String query, YTReqListener listener) {
        // Hands the blocking sync search, which waits on a latch, to TaskExecutor.
        TaskExecutor.execute(() -> searchAlbumsSync(query, listener), true);
    }

    /**
     * Same flow as searchAlbums, but each YTM item is converted with convert2ArtistInfo and the
     * listener is typed.
     */
    public static void searchArtists(String query, YTReqListener<List<ArtistInfo>> listener) {
        if (!NetUtil.isNetworkAvailable(Framework.getContext())) {
            listener.onError("", -1, "network not available");
            return;
        }
        if (YTMApiParams.get().isAvailable() && Framework.getConfig().supportMusicLibrary()) {
            YTMRequest.getSearchTabs(query, new YTReqListener<List<YTMSearchTab>>() {
                @Override
                public void onSuccess(List<YTMSearchTab> searchTabs) {
                    searchInTab(YTMItemType.ARTIST, query, searchTabs, new YTReqListener<List<YTMItem>>() {
                        @Override
                        public void onSuccess(List<YTMItem> ytmItems) {
                            List<ArtistInfo> artistInfos = new ArrayList<>();
                            for (YTMItem ytmItem : ytmItems) {
                                artistInfos.add(ytmItem.convert2ArtistInfo());
                            }
                            listener.onSuccess(artistInfos);
                        }

                        @Override
                        public void onError(String message, int code, String errorReason) {
                            listener.onError(message, code, errorReason);
                        }
                    });
                }

                @Override
                public void onError(String message, int code, String errorReason) {
                    // Tab list failure falls back to the ArtistApi artist search on TaskExecutor.
                    retryArtistSearch(query, listener);
                }
            });
            return;
        }

        searchArtistsInBackground(query, listener);
    }

    private static void searchArtistsInBackground(String query, YTReqListener<List<ArtistInfo>> listener) {
        TaskExecutor.execute(() -> searchArtistsSync(query, listener), true);
    }

    /**
     * Used when no SONG tab exists, and takes the first YtMusicSearch result. Any YtMusicSearch
     * error, and an empty result, give "cannot match search tab" with code -1.
     */
    private static void searchSongFallback(String query, YTReqListener<YTMItem> listener) {
        YtMusicSearch.searchMusic(query, new YTReqListener<List<YTMItem>>() {
            @Override
            public void onSuccess(List<YTMItem> ytmItems) {
                if (!CollectionUtils.isEmpty(ytmItems)) {
                    listener.onSuccess(ytmItems.get(0));
                } else {
                    listener.onError(null, -1, "cannot match search tab");
                }
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                listener.onError(null, -1, "cannot match search tab");
            }
        });
    }

    /**
     * Same flow as searchAlbums. YTM items become MusicItemInfo, and the ArtistApi fallback asks
     * for at most 25 songs.
     */
    public static void searchSongs(String query, YTReqListener<List<MusicItemInfo>> listener) {
        if (!NetUtil.isNetworkAvailable(Framework.getContext())) {
            listener.onError("", -1, "network not available");
            return;
        }

        if (YTMApiParams.get().isAvailable() && Framework.getConfig().supportMusicLibrary()) {
            YTMRequest.getSearchTabs(query, new YTReqListener<List<YTMSearchTab>>() {
                @Override
                public void onSuccess(List<YTMSearchTab> searchTabs) {
                    searchInTab(YTMItemType.SONG, query, searchTabs, new YTReqListener<List<YTMItem>>() {
                        @Override
                        public void onSuccess(List<YTMItem> ytmItems) {
                            listener.onSuccess(MusicApiHelper.toMusicItemInfos(ytmItems));
                        }

                        @Override
                        public void onError(String message, int code, String errorReason) {
                            listener.onError(message, code, errorReason);
                        }
                    });
                }

                @Override
                public void onError(String message, int code, String errorReason) {
                    retrySongSearch(query, listener);
                }
            });
            return;
        }

        fetchSongsInBackground(query, listener);
    }

    /**
     * The limit is handed to ArtistApi.searchSongs as the maximum number of songs requested.
     */
    private static void fetchSongsInBackgroundWithLimit(String query, int limit, YTReqListener<List<MusicItemInfo>> listener) {
        TaskExecutor.execute(() -> searchSongsSync(query, limit, listener), true);
    }

    private static void fetchSongsInBackground(String query, YTReqListener<List<MusicItemInfo>> listener) {
        // 25 is the song count used for every fallback search in this class.
        fetchSongsInBackgroundWithLimit(query, 25, listener);
    }

    /**
     * Runs on TaskExecutor because loadArtistDetail can block for up to 10 seconds while matching
     * the artist to YouTube.
     */
    public static void loadArtistDetailAsync(ArtistInfo artistInfo, YTReqListener<YTMArtist> listener) {
        TaskExecutor.execute(() -> loadArtistDetail(artistInfo, listener), true);
    }

    /** Returns the cached video id, or searches for it and waits up to 10 seconds. */
    public static String resolveVideoId(MusicItemInfo musicItemInfo) {
        // A null item yields an empty string. A search that fails or times out yields null,
        // because the holder is never written.
        if (musicItemInfo == null) {
            return "";
        }
        String videoId = LocalRecognizer.getCachedVideoId(Framework.getContext(), musicItemInfo);
        if (!TextUtils.isEmpty(videoId)) {
            return videoId;
        }
        // A one-element array lets the anonymous listener store a result that this method reads,
        // since captured locals must be effectively final.
        final String[] videoIdHolder = new String[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        searchAndMatch(YTMItemType.SONG, musicItemInfo.getQuery(), new YTReqListener<YTMItem>() {
            @Override
            public void onSuccess(YTMItem ytmItem) {
                videoIdHolder[0] = ytmItem.id;
                countDownLatch.countDown();
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                countDownLatch.countDown();
            }
        });
        try {
            // The boolean from await is ignored. After a timeout, whatever the holder contains at
            // that moment is returned.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        // Only non-empty ids are cached, so a failed lookup is searched again on the next call.
        if (!TextUtils.isEmpty(videoIdHolder[0])) {
            LocalRecognizer.saveVideoId(Framework.getContext(), musicItemInfo, videoIdHolder[0]);
        }
        return videoIdHolder[0];
    }

    /**
     * Non-YouTube artists are matched by name to a YTM ARTIST. On a match within 10 seconds,
     * thirdArtistId becomes the match's id and apiSource becomes "youtube". On error or timeout
     * the artist is left unchanged.
     */
    private static void matchArtistToYoutube(ArtistInfo apiArtistInfo) {
        if (apiArtistInfo.apiSource.equals("youtube")) {
            return;
        }

        final YTMItem[] matchedHolder = new YTMItem[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        searchAndMatch(YTMItemType.ARTIST, apiArtistInfo.name, new YTReqListener<YTMItem>() {
            @Override
            public void onSuccess(YTMItem ytmItem) {
                matchedHolder[0] = ytmItem;
                countDownLatch.countDown();
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                countDownLatch.countDown();
            }
        });

        try {
            // Both are required: await true means the latch reached zero before the timeout, and
            // the error callback also counts down while leaving the holder null.
            if (countDownLatch.await(10, TimeUnit.SECONDS) && matchedHolder[0] != null) {
                apiArtistInfo.thirdArtistId = matchedHolder[0].id;
                apiArtistInfo.apiSource = "youtube";
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Package-private so SongInfoCollector can use it. It produces one MusicItemInfo per
     * TSongInfo, in the same order.
     */
    static List<MusicItemInfo> toSongItemInfos(List<TSongInfo> songInfos) {
        return convertSongInfos(songInfos);
    }

    private static List<MusicItemInfo> convertSongInfos(List<TSongInfo> songInfos) {
        List<MusicItemInfo> musicItemInfoList = new ArrayList<>();
        for (TSongInfo songInfo : songInfos) {
            musicItemInfoList.add(songInfo.convert2MusicItemInfo());
        }
        return musicItemInfoList;
    }

    /**
     * Produces one MusicItemInfo per YTMItem, in order. Used for YTM song search results and
     * playlist pages.
     */
    static List<MusicItemInfo> toMusicItemInfos(List<YTMItem> itemList) {
        return convertYtmItems(itemList);
    }

    private static List<MusicItemInfo> convertYtmItems(List<YTMItem> itemList) {
        List<MusicItemInfo> list = new ArrayList<>();
        for (YTMItem item : itemList) {
            list.add(item.convert2MusicItemInfo());
        }
        return list;
    }

    /**
     * The type is "album" or "playlist" from isAlbum. A playlist whose name equals the localized
     * top-songs string becomes "top_song" instead, even when isAlbum is true.
     */
    private static TPlaylistInfo toPlaylistInfo(YTMPlaylist ytmPlaylist) {
        TPlaylistInfo playlistInfo = new TPlaylistInfo();
        playlistInfo.thirdId = ytmPlaylist.browseId;
        playlistInfo.playlistType = ytmPlaylist.isAlbum ? "album" : "playlist";
        playlistInfo.source = ytmPlaylist.apiSource;

        if (Framework.getContext().getString(StringIds.topSongs).equals(ytmPlaylist.name)) {
            playlistInfo.playlistType = "top_song";
        }
        return playlistInfo;
    }

    static String getPlaylistSubtitle(Context context, TPlaylistInfo playlistInfo) {
        return buildPlaylistSubtitle(context, playlistInfo);
    }

    /**
     * The subtitle starts as the song count. If the total duration is above zero, it is wrapped
     * with the formatted duration; a zero total keeps the count-only text.
     */
    private static String buildPlaylistSubtitle(Context context, TPlaylistInfo playlistInfo) {
        String subtitle = context.getString(StringIds.songCountFormat, playlistInfo.getSongCount());
        long duration = playlistInfo.getAllSongDurationInMillis();
        if (duration > 0) {
            subtitle = context.getString(StringIds.songCountWithDurationFormat, subtitle, MusicUtils.formatDuration(duration));
        }
        return subtitle;
    }

    static void searchInTab(YTMItemType type, String query, List<YTMSearchTab> tabs, YTReqListener<List<YTMItem>> listener) {
        fetchFromSearchTab(type, query, tabs, listener);
    }

    static void searchBestMatch(YTMItemType type, String query, List<YTMSearchTab> tabs, YTReqListener<YTMItem> listener) {
        findBestMatch(type, query, tabs, listener);
    }

    /**
     * The retry methods do not repeat the YTM request. They run the same ArtistApi background
     * search used when YTM is unavailable.
     */
    static void retryAlbumSearch(String query, YTReqListener listener) {
        searchAlbumsInBackground(query, listener);
    }

    static void retryArtistSearch(String query, YTReqListener<List<ArtistInfo>> listener) {
        searchArtistsInBackground(query, listener);
    }

    static void retrySongSearch(String query, YTReqListener<List<MusicItemInfo>> listener) {
        fetchSongsInBackground(query, listener);
    }

    /**
     * The first tab whose searchType equals the requested type is used. If none exists, the error
     * reason names the type. Only the page's data list is delivered, and nextPageInfo is dropped.
     */
    private static void fetchFromSearchTab(YTMItemType type, String query, List<YTMSearchTab> tabs, YTReqListener<List<YTMItem>> listener) {
        YTMSearchTab searchTab = null;
        for (YTMSearchTab tab : tabs) {
            if (tab.searchType == type) {
                searchTab = tab;
                break;
            }
        }

        if (searchTab == null) {
            listener.onError(null, -1, "cannot find search tab, ytmItemType: " + type);
            return;
        }

        YTMRequest.searchByTab(type, query, searchTab.searchParams, new YTReqListener<YTPageData<YTMItem>>() {
            @Override
            public void onSuccess(YTPageData<YTMItem> itemYTPageData) {
                listener.onSuccess(itemYTPageData.data);
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                listener.onError(message, code, errorReason);
            }
        });
    }

    /**
     * The loop never breaks, so when several tabs share a type, the last one wins for both the
     * typed tab and the TOP candidate.
     */
    private static void findBestMatch(YTMItemType itemType, final String query, List<YTMSearchTab> searchTabs, YTReqListener<YTMItem> listener) {
        YTMItem bestMatchedItem = null;
        YTMSearchTab searchTab = null;
        for (YTMSearchTab tab : searchTabs) {
            if (tab.searchType == itemType) {
                searchTab = tab;
            }
            if (tab.searchType == YTMItemType.TOP && !CollectionUtils.isEmpty(tab.content)) {
                bestMatchedItem = tab.content.get(0);
            }
        }

        // For non-song types, the top result is used directly when it has the requested type
        if (itemType != YTMItemType.SONG
                && bestMatchedItem != null
                && bestMatchedItem.itemType == itemType) {
            listener.onSuccess(bestMatchedItem);
            return;
        }

        // With no tab of the requested type, a SONG request tries YtMusicSearch and any other type
        // fails with code -1.
        if (searchTab == null) {
            if (itemType == YTMItemType.SONG) {
                searchSongFallback(query, listener);
            } else {
                listener.onError(null, -1, "cannot match search tab");
            }
            return;
        }

        // Copied to a final local because bestMatchedItem is reassigned in the loop and so cannot
        // be captured by the listener.
        final YTMItem curFallbackItem = bestMatchedItem;
        YTMRequest.searchByTab(itemType, query, searchTab.searchParams, new YTReqListener<YTPageData<YTMItem>>() {
            @Override
            public void onSuccess(YTPageData<YTMItem> itemYTPageData) {
                if (!CollectionUtils.isEmpty(itemYTPageData.data)) {
                    listener.onSuccess(itemYTPageData.data.get(0));
                } else {
                    // An empty page is routed through this listener's own onError, so it can still
                    // fall back to the TOP item.
                    onError("", -1, "cannot match");
                }
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                // The TOP item is used only when its type matches the request. For example, if a
                // SONG request gets an empty tab page and TOP holds a SONG, that TOP item is
                // delivered. This is the only place a SONG request can use the TOP item.
                if (curFallbackItem != null && curFallbackItem.itemType == itemType) {
                    listener.onSuccess(curFallbackItem);
                    return;
                }
                listener.onError(message, code, errorReason);
            }
        });
    }

    /**
     * The callback is null-checked only on tab fetch failure. On success it is handed on to
     * findBestMatch as is.
     */
    public static void searchAndMatch(YTMItemType itemType, final String query, final YTReqListener<YTMItem> callback) {
        YTMRequest.getSearchTabs(query, new YTReqListener<List<YTMSearchTab>>() {
            @Override
            public void onSuccess(List<YTMSearchTab> searchTabs) {
                searchBestMatch(itemType, query, searchTabs, callback);
            }

            @Override
            public void onError(String message, int code, String errorReason) {
                if (null != callback) {
                    callback.onError(message, code, errorReason);
                }
            }
        });
    }

    /**
     * The match must run first, because it can replace the thirdArtistId that fetchArtist
     * receives.
     */
    private static void loadArtistDetail(ArtistInfo artistInfo, YTReqListener<YTMArtist> listener) {
        matchArtistToYoutube(artistInfo);
        YTMRequest.fetchArtist(artistInfo.thirdArtistId, new ArtistRequestForwarder(listener));
    }

    /**
     * Blocks the calling thread for up to 10 seconds. An error, a timeout or an empty result all
     * end in onError, with the query as message, code -1 and reason "no result". Raw types let
     * album items pass through without conversion.
     */
    private static void searchAlbumsSync(String query, YTReqListener listener) {
        final List albumInfos = new ArrayList<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ArtistApi.searchAlbums(query, new ResultCollector(albumInfos, countDownLatch));
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        if (CollectionUtils.isEmpty(albumInfos)) {
            listener.onError(query, -1, "no result");
            return;
        }
        listener.onSuccess(albumInfos);
    }

    /**
     * Same wait-and-check pattern as the album search, collecting ArtistInfo items through
     * ItemListCollector.
     */
    private static void searchArtistsSync(String query, YTReqListener<List<ArtistInfo>> listener) {
        final List<ArtistInfo> artistInfos = new ArrayList<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ArtistApi.searchArtists(query, new ItemListCollector(artistInfos, countDownLatch));
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        if (CollectionUtils.isEmpty(artistInfos)) {
            listener.onError(query, -1, "no result");
            return;
        }
        listener.onSuccess(artistInfos);
    }

    /**
     * Same wait-and-check pattern. SongInfoCollector converts the TSongInfo results to
     * MusicItemInfo before they reach itemInfos.
     */
    private static void searchSongsSync(String query, int limit, YTReqListener<List<MusicItemInfo>> listener) {
        List<MusicItemInfo> itemInfos = new ArrayList<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ArtistApi.searchSongs(query, limit, new SongInfoCollector(itemInfos, countDownLatch));
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }
        if (CollectionUtils.isEmpty(itemInfos)) {
            listener.onError(query, -1, "no result");
            return;
        }
        listener.onSuccess(itemInfos);
    }

}
