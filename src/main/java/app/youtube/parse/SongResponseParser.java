/*
 * Builds a YTMSongItem for a known video id from a watch-page response. parse reads the first
 * playlist panel renderer for title, artwork, duration and media type. It then scans the whole
 * response for tab browse ids, a mix action, the counterpart video id and like parameters. It
 * returns null only when there is no panel renderer; a missing artist name is logged, not
 * rejected.
 */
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
    /**
     * The id stored on the item comes from here, not from the response.
     */
    private String videoId;

    public SongResponseParser(String videoId) {
        this.videoId = videoId;
    }

    private void parseTabLinks(YTMSongItem ytmSongItem, String data) {
        List<String> tabs = RegexUtil.findSections(data, "\"tabRenderer\":\\{");
        if (CollectionUtils.isEmpty(tabs)) {
            return;
        }

        // The continue statements let each tab set at most one field; if several tabs match the
        // same marker, the last one wins.
        for (String subSection : tabs) {
            if (subSection.contains("MUSIC_PAGE_TYPE_NON_MUSIC_AUDIO_DETAILS")) {
                ytmSongItem.podcastDetailBrowseId = RegexUtil.findFirst(subSection, "\"browseId\":\"(.+?)\"");
                continue;
            }
            if (subSection.contains("MUSIC_PAGE_TYPE_NON_MUSIC_AUDIO_RELATED") || subSection.contains("MUSIC_PAGE_TYPE_TRACK_RELATED")) {
                ytmSongItem.relatedBrowseId = RegexUtil.findFirst(subSection, "\"browseId\":\"(.+?)\"");
                continue;
            }
            if (subSection.contains("MUSIC_PAGE_TYPE_TRACK_LYRICS")) {
                ytmSongItem.lyricsBrowseId = RegexUtil.findFirst(subSection, "\"browseId\":\"(.+?)\"");
            }
        }
    }

    private String parseCounterpartId(String data) {
        int counterpartIndex = data.indexOf("\"counterpart\"");
        if (counterpartIndex == -1) {
            SLogger.w("cannot find counterpart video id");
            return null;
        }
        String content = data.substring(counterpartIndex);
        // This takes the first watchEndpoint anywhere after the first counterpart key, not only
        // one inside that object.
        return RegexUtil.findFirst(content, "\"watchEndpoint\":\\{\"videoId\":\"(.+?)\"");
    }

    private YTMItem.YTMItemAction parseMixAction(String data) {
        String playlistId = RegexUtil.findFirst(data, "\"automixPreviewVideoRenderer\"[\\s\\S]+?\"playlistId\":\"(.+?)\"");
        String params = RegexUtil.findFirst(data, "\"automixPreviewVideoRenderer\"[\\s\\S]+?\"params\":\"(.+?)\"");
        // A mix action needs both values; its video id is left empty.
        if (TextUtils.isEmpty(playlistId) || TextUtils.isEmpty(params)) {
            return null;
        }
        return YTMItem.YTMItemAction.buildPlayAction(3, playlistId, params, "");
    }

    @Override
    public YTMSongItem parse(String data) {
        List renderers = RegexUtil.findSections(data, "\"playlistPanelVideoRenderer\":\\{");
        if (CollectionUtils.isEmpty(renderers)) {
            return null;
        }
        String renderer = (String) renderers.get(0);
        YTMSongItem ytmSongItem = new YTMSongItem();
        ytmSongItem.ytVideoId = this.videoId;
        ytmSongItem.trackName = RegexUtil.findFirst(renderer, "\"title\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        ytmSongItem.artwork = RegexUtil.findArtwork(renderer, "\"thumbnail\":\\{\"thumbnails\":\\[(.+?)\\]\\}");
        ytmSongItem.duration = RegexUtil.findFirst(renderer, "\"lengthText\":\\{\"runs\":\\[\\{\"text\":\"(.+?)\"");
        // Type markers are looked for only before the first menu key, so markers inside the menu
        // do not change mediaType or isPodcast.
        String beforeMenu = renderer;
        int menuIndex = beforeMenu.indexOf("\"menu\"");
        if (menuIndex != -1) {
            beforeMenu = beforeMenu.substring(0, menuIndex);
        }
        // mediaType is 0 when the text before the menu holds the OMV or podcast-episode marker,
        // and 2 otherwise; for example, an ATV-typed track gives 2.
        ytmSongItem.mediaType = !beforeMenu.contains("MUSIC_VIDEO_TYPE_OMV") && !beforeMenu.contains("MUSIC_VIDEO_TYPE_PODCAST_EPISODE") ? 2 : 0;
        // isPodcast also checks the whole response for the podcast artist page marker, not just
        // the renderer.
        if (beforeMenu.contains("MUSIC_VIDEO_TYPE_PODCAST_EPISODE") || data.contains("MUSIC_PAGE_TYPE_NON_MUSIC_AUDIO_ARTIST_PAGE")) {
            ytmSongItem.isPodcast = true;
        }
        SongInfoParser.fillSongDetails(ytmSongItem, renderer);
        parseTabLinks(ytmSongItem, data);
        ytmSongItem.mixAction = parseMixAction(data);
        ytmSongItem.counterpartVideoId = parseCounterpartId(data);
        int likeIndex = data.indexOf("likeButtonRenderer");
        // Like parameters are searched only after the first likeButtonRenderer, and each may still
        // be null if its key is absent.
        if (likeIndex > 0) {
            String likeSection = data.substring(likeIndex);
            ytmSongItem.likeParams = RegexUtil.findFirst(likeSection, "\"likeParams\":\"(.+?)\"");
            ytmSongItem.dislikeParams = RegexUtil.findFirst(likeSection, "\"dislikeParams\":\"(.+?)\"");
            ytmSongItem.removeLikeParams = RegexUtil.findFirst(likeSection, "\"removeLikeParams\":\"(.+?)\"");
        }
        if (TextUtils.isEmpty(ytmSongItem.artistName)) {
            SLogger.eu("parse YT music info error", "videoId", this.videoId);
        }
        return ytmSongItem;
    }
}
