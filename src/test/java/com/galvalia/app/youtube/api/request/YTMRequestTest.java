package com.galvalia.app.youtube.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.app.youtube.api.model.YTMPodcast;
import com.galvalia.app.youtube.api.model.YTMPodcastChannel;
import com.galvalia.app.youtube.api.model.YTMPodcastDataGroup;
import com.galvalia.app.youtube.api.model.YTMSearchTab;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.model.YTRelateCategory;

import com.galvalia.app.youtube.api.util.YTStoreHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubsite.SiteServer;

/** The music site's calls through the parsers, against the local site. */
@RunWith(RobolectricTestRunner.class)
public class YTMRequestTest {
    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.start();
    }

    @Before
    public void forgetApiParams() {
        YTMApiParams.update(new YTMApiParams());
    }

    /** Waits for the listener: the result, or "error <code>". */
    public static Object call(Consumer<YTReqListener> request) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        request.accept(new YTReqListener() {
            @Override
            public void onSuccess(Object o) {
                result.complete(o);
            }

            @Override
            public void onError(String endpoint, int code, String message) {
                result.complete("error " + code);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void searchGivesTopResultAndOneTabPerChip() throws Exception {
        List<YTMSearchTab> tabs = (List<YTMSearchTab>) call(l -> YTMRequest.getSearchTabs("aurora", l));

        assertEquals(YTMItem.YTMItemType.TOP, tabs.get(0).searchType);
        YTMItem top = tabs.get(0).content.get(0);
        assertEquals("cat00000001", top.id);
        assertEquals(YTMItem.YTMItemType.SONG, top.itemType);
        assertEquals("RDAMVMcat00000001", top.playAction.getPlaylistId());
        YTMItem row = tabs.get(0).content.get(1);
        assertEquals("Aurora Lane", row.artistName);
        assertEquals("Aurora Lane • Northern Lights • 3:41", row.info);
        assertEquals(YTMItem.YTMItemType.SONG, tabs.get(1).searchType);
        assertEquals(YTMItem.YTMItemType.ARTIST, tabs.get(4).searchType);
        // The key was read from the home page first.
        assertTrue(YTMApiParams.get().isAvailable());

        List<String> suggestions = (List<String>) call(l -> YTMRequest.searchSuggestions("pap", l));
        assertEquals("paper moons", suggestions.get(0));
    }

    @Test
    public void songPageLeadsToItsLyricsRelatedAndRadio() throws Exception {
        YTMSongItem song = (YTMSongItem) call(l -> YTMRequest.fetchSongItem("cat00000003", l));
        assertEquals("Harbor Song", song.trackName);
        assertEquals("UCcatalogue0000000000002", song.artistBrowseId);
        assertEquals("MPREb_catalogue02", song.albumBrowseId);
        assertEquals(2, song.mediaType);

        assertEquals("Harbor Song\nharbor song all night long", call(l -> YTMRequest.requestLyrics(song.lyricsBrowseId, l)));
        List<YTRelateCategory> related = (List<YTRelateCategory>) call(l -> YTMRequest.fetchRelated(song.relatedBrowseId, l));
        assertEquals(1, related.get(0).categoryType);
        assertEquals("cat00000004", related.get(0).items.get(0).id);
        assertEquals(5, related.get(related.size() - 1).categoryType);

        Object radio = call(l -> YTMRequest.requestMixSongs(song.ytVideoId, null, l));
        assertEquals(5, ((com.galvalia.app.youtube.api.model.YTPageData) radio).data.size());
    }

    @Test
    public void artistPageHasItsShelvesAndSeeAll() throws Exception {
        YTMArtist artist = (YTMArtist) call(l -> YTMRequest.fetchArtist("UCcatalogue0000000000001", l));
        assertEquals("Aurora Lane", artist.name);
        assertEquals(2, artist.categoryList.size());
        assertEquals(YTMItem.YTMItemType.SONG, artist.categoryList.get(0).itemType);
        assertEquals("VLOLAK_UCcatalogue0000000000001", artist.categoryList.get(0).moreAction.browseId);
        assertEquals(YTMItem.YTMItemType.ALBUM, artist.categoryList.get(1).itemType);
        assertEquals("MPADUCcatalogue0000000000001", artist.categoryList.get(1).moreAction.browseId);
    }

    @Test
    public void podcastHomeLeadsToShowEpisodesAndEpisode() throws Exception {
        List<YTMPodcastChannel> shows = (List<YTMPodcastChannel>) call(YTMRequest::fetchPodcastList);
        YTMPodcast podcast = new YTMPodcast();
        podcast.browseId = shows.get(0).browseId;

        YTMPodcast show = (YTMPodcast) call(l -> YTMRequest.fetchPodcastDetail(podcast, l));
        assertEquals("Harbor Talks", show.name);
        YTMPodcastDataGroup<YTMPItem> episodes = show.dataGroups.get(0);
        assertEquals(YTMPodcastDataGroup.PodcastType.ITEM, episodes.podcastType);
        assertEquals(3, episodes.items.size());
        assertEquals("Harbor Talks", episodes.items.get(0).ytmPodcastChannel.title);
        assertEquals(YTMPodcastDataGroup.PodcastType.CHANNEL, show.dataGroups.get(1).podcastType);

        YTMPItem episode = (YTMPItem) call(l -> YTMRequest.fetchPodcastItem("MPEDpod00000002", l));
        assertEquals("Episode 2: Lighthouses of Harbor Talks", episode.getDescription());
        assertEquals("pod00000002", episode.convert2MusicItemInfo().ytVideoId);
    }

    @Test
    public void refreshStoresTheHomeReleasesAndThePodcastShows() {
        YTStoreHelper.refresh();

        assertEquals(2, YTStoreHelper.getHomeRelease().albumList.size());
        assertEquals("Harbor Talks", ((YTMPodcastChannel) YTStoreHelper.getPodcastList().get(0)).title);
    }

    @Test
    public void serverErrorsReachTheListener() throws Exception {
        assertEquals("error 404", call(l -> YTMRequest.fetchSongItem("unknown0000", l)));

        YTMApiParams stale = new YTMApiParams();
        stale.innertubeApiKey = "expired";
        stale.clientVersion = "1.0";
        YTMApiParams.update(stale);
        assertEquals("error 403", call(l -> YTMRequest.getSearchTabs("aurora", l)));
        assertNotNull(YTMApiParams.get());
    }
}
