package app.youtube.parse;

import android.text.TextUtils;

import app.youtube.response.RegexUtil;
import app.youtube.response.ResponseParser;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.request.SongInfoParser;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.logger.SLogger;

import java.util.List;

public class SongResponseParser implements ResponseParser {
    private String videoId;

    public SongResponseParser(String str) {
        this.videoId = str;
    }

    /**
     * If several tabs match the same category, the last one wins. The continue statements stop a
     * single tab from filling more than one field.
     */
    private void parseTabLinks(YTMSongItem ytmSongItem, String str) {
        List<String> tabs = RegexUtil.findSections(str, "\"tabRenderer\":\\{");
        if (CollectionUtils.isEmpty(tabs)) {
            return;
        }

        String browseId;

        for (String subSection : tabs) {
            if (subSection.contains("MUSIC_PAGE_TYPE_NON_MUSIC_AUDIO_DETAILS")) {
                browseId = RegexUtil.findFirst(subSection, "\"browseId\":\"(.+?)\"");
                ytmSongItem.podcastDetailBrowseId = browseId;
                continue;
            }
            if (subSection.contains("MUSIC_PAGE_TYPE_NON_MUSIC_AUDIO_RELATED") || subSection.contains("MUSIC_PAGE_TYPE_TRACK_RELATED")) {
                browseId = RegexUtil.findFirst(subSection, "\"browseId\":\"(.+?)\"");
                ytmSongItem.relatedBrowseId = browseId;
                continue;
            }
            if (subSection.contains("MUSIC_PAGE_TYPE_TRACK_LYRICS")) {
                browseId = RegexUtil.findFirst(subSection, "\"browseId\":\"(.+?)\"");
                ytmSongItem.lyricsBrowseId = browseId;
            }
        }
    }

    private String parseCounterpartId(String str) {
        int i = str.indexOf("\"counterpart\"");
        if (i == -1) {
            SLogger.w("cannot find counterpart video id");
            return null;
        }
        String content = str.substring(i);
        // Only the text after the first "counterpart" key is searched.
        return RegexUtil.findFirst(content, "\"watchEndpoint\":\\{\"videoId\":\"(.+?)\"");
    }

    private YTMItem.YTMItemAction parseMixAction(String str) {
        String playlistId = RegexUtil.findFirst(str, "\"automixPreviewVideoRenderer\"[\\s\\S]+?\"playlistId\":\"(.+?)\"");
        String params = RegexUtil.findFirst(str, "\"automixPreviewVideoRenderer\"[\\s\\S]+?\"params\":\"(.+?)\"");
        // Both values are required. The action gets an empty videoId.
        if (TextUtils.isEmpty(playlistId) || TextUtils.isEmpty(params)) {
            return null;
        }
        return YTMItem.YTMItemAction.buildPlayAction(3, playlistId, params, "");
    }

    @Override
    public YTMSongItem parse(String str) {
        // Returns null when there is no playlistPanelVideoRenderer. Only the first one is read.
        List renderers = RegexUtil.findSections(str, "\"playlistPanelVideoRenderer\":\\{");
        if (CollectionUtils.isEmpty(renderers)) {
            return null;
        }
        String renderer = (String) renderers.get(0);
        YTMSongItem ytmSongItem = new YTMSongItem();
        ytmSongItem.ytVideoId = this.videoId;
        ytmSongItem.trackName = RegexUtil.findFirst(renderer, "\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        ytmSongItem.artwork = RegexUtil.findArtwork(renderer, "\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
        ytmSongItem.duration = RegexUtil.findFirst(renderer, "\"lengthText\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        String beforeMenu = renderer;
        // Type markers that appear in or after the menu are ignored for mediaType.
        int indexOf = beforeMenu.indexOf("\"menu\"");
        if (indexOf != -1) {
            beforeMenu = beforeMenu.substring(0, indexOf);
        }
        // mediaType is 0 for OMV or podcast episode markers and 2 otherwise.
        ytmSongItem.mediaType = !beforeMenu.contains("MUSIC_VIDEO_TYPE_OMV") && !beforeMenu.contains("MUSIC_VIDEO_TYPE_PODCAST_EPISODE") ? 2 : 0;
        // The artist page marker is searched across the whole response, not just this renderer.
        if (beforeMenu.contains("MUSIC_VIDEO_TYPE_PODCAST_EPISODE") || str.contains("MUSIC_PAGE_TYPE_NON_MUSIC_AUDIO_ARTIST_PAGE")) {
            ytmSongItem.isPodcast = true;
        }
        SongInfoParser.fillSongDetails(ytmSongItem, renderer);
        parseTabLinks(ytmSongItem, str);
        ytmSongItem.mixAction = parseMixAction(str);
        ytmSongItem.counterpartVideoId = parseCounterpartId(str);
        int indexOf2 = str.indexOf("likeButtonRenderer");
        if (indexOf2 > 0) {
            String substring = str.substring(indexOf2);
            ytmSongItem.likeParams = RegexUtil.findFirst(substring, "\"likeParams\":\"(.+?)\"");
            ytmSongItem.dislikeParams = RegexUtil.findFirst(substring, "\"dislikeParams\":\"(.+?)\"");
            ytmSongItem.removeLikeParams = RegexUtil.findFirst(substring, "\"removeLikeParams\":\"(.+?)\"");
        }
        // If artistName is still empty after the fills above, this is logged, but the item is
        // still returned.
        if (TextUtils.isEmpty(ytmSongItem.artistName)) {
            SLogger.eu("parse YT music info error", "videoId", this.videoId);
        }
        return ytmSongItem;
    }
}
