package com.galvalia.app.youtube.api.request;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSongItem;

import java.util.ArrayList;
import java.util.List;

import app.youtube.parse.YTMListParser;
import app.youtube.response.RegexUtil;

/** Shared pieces of the music parsers: run texts, artist and album links, item types. */
public class SongInfoParser {
    private static final String RUN = "\\{\"text\":\"";
    private static final String RUN_TEXT = "^\\{\"text\":\"(.+?)\"";
    private static final String BROWSE_ID = "\"browseId\":\"(.+?)\"";

    /** The texts of the runs that group 1 of the regex holds, joined. */
    public static String extractInfo(String data, String regex) {
        String runs = RegexUtil.findFirst(data, regex);
        if (TextUtils.isEmpty(runs)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String run : RegexUtil.splitSections(runs, RUN)) {
            String text = RegexUtil.findFirst(run, RUN_TEXT);
            if (text != null) {
                builder.append(text);
            }
        }
        return builder.toString();
    }

    /** Sets the item's artist from the first run that links to an artist page. */
    public static void fillExtraInfo(YTMItem item, String data) {
        String run = findLinkedRun(data, "MUSIC_PAGE_TYPE_ARTIST");
        if (run != null) {
            item.artistName = RegexUtil.findFirst(run, RUN_TEXT);
            item.artistBrowseId = RegexUtil.findFirst(run, BROWSE_ID);
        }
    }

    /** Sets the song's artist and album from the runs that link to their pages. */
    public static void fillSongDetails(YTMSongItem item, String data) {
        String artist = findLinkedRun(data, "MUSIC_PAGE_TYPE_ARTIST");
        if (artist != null) {
            item.artistName = RegexUtil.findFirst(artist, RUN_TEXT);
            item.artistBrowseId = RegexUtil.findFirst(artist, BROWSE_ID);
        }
        String album = findLinkedRun(data, "MUSIC_PAGE_TYPE_ALBUM");
        if (album != null) {
            item.albumName = RegexUtil.findFirst(album, RUN_TEXT);
            item.albumBrowseId = RegexUtil.findFirst(album, BROWSE_ID);
        }
    }

    private static String findLinkedRun(String data, String pageType) {
        for (String run : RegexUtil.splitSections(data, RUN)) {
            if (run.contains(pageType) && !TextUtils.isEmpty(RegexUtil.findFirst(run, BROWSE_ID))) {
                return run;
            }
        }
        return null;
    }

    /** The item type that the markers of one row or card tell. */
    public static YTMItem.YTMItemType typeOf(String data) {
        if (data.contains("MUSIC_VIDEO_TYPE_ATV")) {
            return YTMItem.YTMItemType.SONG;
        } else if (data.contains("MUSIC_VIDEO_TYPE_OMV") || data.contains("MUSIC_VIDEO_TYPE_UGC")) {
            return YTMItem.YTMItemType.VIDEO;
        } else if (data.contains("MUSIC_PAGE_TYPE_ALBUM")) {
            return YTMItem.YTMItemType.ALBUM;
        } else if (data.contains("MUSIC_PAGE_TYPE_PLAYLIST")) {
            return YTMItem.YTMItemType.PLAYLIST;
        } else if (data.contains("MUSIC_PAGE_TYPE_ARTIST")) {
            return YTMItem.YTMItemType.ARTIST;
        }
        return YTMItem.YTMItemType.UNKNOWN;
    }

    /** Responsive list rows, each typed by its own markers. */
    public static List<YTMItem> parseResponsiveItems(List<String> items) {
        List<YTMItem> result = new ArrayList<>();
        for (String item : items) {
            result.addAll(YTMListParser.parseListItems(item, typeOf(item)));
        }
        return result;
    }

    /** Two-row cards (albums, playlists, artists, videos), each typed by its own markers. */
    public static List<YTMItem> parseTwoRowItems(List<String> items) {
        List<YTMItem> result = new ArrayList<>();
        for (String data : items) {
            YTMItem item = new YTMItem();
            item.itemType = typeOf(data);
            item.title = RegexUtil.findFirst(data, "\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
            item.info = extractInfo(data, "\"subtitle\":\\{\"runs\":(.+?)\\]\\}");
            item.artwork = RegexUtil.findThumbnail(data, "\"musicThumbnailRenderer\":\\{\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
            item.id = RegexUtil.findFirst(data, item.itemType == YTMItem.YTMItemType.SONG || item.itemType == YTMItem.YTMItemType.VIDEO ? "\"videoId\":\"(.+?)\"" : BROWSE_ID);
            fillExtraInfo(item, data);
            if (item.isValid()) {
                result.add(item);
            }
        }
        return result;
    }
}
