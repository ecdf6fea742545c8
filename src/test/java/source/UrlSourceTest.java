package source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.linux.LinuxPaths;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.app.youtube.podcast.ui.YTMPItemDetailActivity;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.ui.PlayMainActivityTest;
import com.galvalia.music.base.ui.VideoPlayMainActivity;
import com.torlabex.download.engine.model.DownloadItem;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.UrlValidator;
import com.torlabex.download.engine.util.VideoLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.engine.LinuxEnvironment;
import config.RemoteConfig;
import engineserver.EngineServer;
import parser.VideoParser;
import stubsite.SiteServer;

/** With the engine installed, a site video plays the media that the engine finds on its watch page. */
@RunWith(RobolectricTestRunner.class)
public class UrlSourceTest {
    private EngineServer engine;

    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
        if (engine != null) {
            engine.stop();
        }
        FileUtils.deleteRecursively(new File(LinuxPaths.rootDir));
    }

    @Test
    public void siteVideoPlaysTheMediaOfItsWatchPage() throws Exception {
        String site = startSiteAndEngine();

        // the intent the app sends to play a site video (YTPlaybackHelper.play)
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PlayMainActivityTest.toneFile(list);
        YTItem video = new YTItem();
        video.videoId = "cat00000006";
        video.title = "Green Hours";
        UrlValidator.openMusicPlayer(list, video.convert2MusicItemInfo());
        Robolectric.buildActivity(VideoPlayMainActivity.class, shadowOf(list).getNextStartedActivity()).setup();

        // the player read the media from the site: a tone as long as the video (3:15), playing (a
        // duration seen while the player is still preparing its source is not the media's)
        TestSupport.waitFor(() -> MediaPlayer.getInstance().isPlaying() && Math.abs(MediaPlayer.getInstance().getDuration() - 195_000) <= 50);
        assertEquals(site + "/media/cat00000006.wav",
                MediaPlayer.getInstance().getSourceInfo().getAllMediaFormat().get(0).getDownloadUrl());
    }

    /** A shared site link opens the video player under its address; once the engine reads its page, the title bar names the video. */
    @Test
    public void aSharedLinksPlayerNamesTheVideo() throws Exception {
        startSiteAndEngine();
        Activity share = Robolectric.buildActivity(Activity.class).setup().get();
        // what the share screen does with the link (YTPlayerShareActivity.playInYouTube)
        VideoLauncher.openUrl(share, "https://www.youtube.com/watch?v=cat00000006");
        VideoPlayMainActivity player = Robolectric.buildActivity(VideoPlayMainActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();

        TextView title = player.findViewById(R.id.title);
        TestSupport.waitFor(() -> title.getText().toString().startsWith("Green Hours"));
    }

    /**
     * A shared link's video played as audio shows the page's title as it is (no "(1)")
     * and the channel the page names as its artist (no "Unknown", nor the page's null description).
     */
    @Test
    public void aSharedLinksAudioOnlyPlayerShowsTheTitleAndTheChannel() throws Exception {
        startSiteAndEngine();
        Activity share = Robolectric.buildActivity(Activity.class).setup().get();
        VideoLauncher.openUrl(share, "https://www.youtube.com/watch?v=cat00000006");
        VideoPlayMainActivity player = Robolectric.buildActivity(VideoPlayMainActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> ((TextView) player.findViewById(R.id.title)).getText().toString().startsWith("Green Hours"));

        player.findViewById(R.id.music_mode_button).performClick();
        TestSupport.waitFor(() -> player.findViewById(R.id.singer_tv) != null
                && ((TextView) player.findViewById(R.id.singer_tv)).getText().length() != 0);
        assertEquals("Green Hours", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals("Milo Verde", ((TextView) player.findViewById(R.id.singer_tv)).getText().toString());
    }

    /** A site song that the engine fetches for a download is audio (media type 2): its watch page plays it as audio. */
    @Test
    public void siteSongDownloadsAsAudio() throws Exception {
        startSiteAndEngine();
        YTItem song = new YTItem();
        song.videoId = "cat00000001";
        song.title = "Glass River";
        // the download's own steps (SmartDownloadManager.download): the engine parses the song's page
        DownloadItem download = new DownloadItem(song.convert2MusicItemInfo().sourceWebsiteUrl);
        download.downloadMediaFormat = VideoParser.parseNow(download.sourceWebSite).getAllMediaFormat().get(0);
        assertEquals(2, download.getMediaType());
    }

    /** Starts the site and the engine's server, and waits until the engine is installed; returns the site's address. */
    private String startSiteAndEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String site = SiteServer.start();
        engine = EngineServer.start();
        RemoteConfig.save(app, engine.config());
        TestSupport.waitFor(LinuxEnvironment::isReady);
        return site;
    }

    /** An episode played from its page (the show's list hands it over) plays the episode's media. */
    @Test
    public void anEpisodePlaysFromItsPage() throws Exception {
        String site = startSiteAndEngine();
        YTMPItem episode = new YTMPItem();
        episode.ytVideoId = "pod00000002";
        episode.title = "Episode 2: Lighthouses";
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        YTMPItemDetailActivity page = Robolectric.buildActivity(YTMPItemDetailActivity.class,
                new Intent(list, YTMPItemDetailActivity.class).putExtra("podcastItem", episode)).setup().get();
        page.findViewById(R.id.play_btn).performClick();
        Robolectric.buildActivity(PlayMainActivity.class, shadowOf(page).getNextStartedActivity()).setup();

        TestSupport.waitFor(() -> MediaPlayer.getInstance().isPlaying() && MediaPlayer.getInstance().getDuration() > 1000);
        assertEquals(1_725_000, MediaPlayer.getInstance().getDuration(), 50);
        assertEquals(site + "/media/pod00000002.wav",
                MediaPlayer.getInstance().getSourceInfo().getAllMediaFormat().get(0).getDownloadUrl());
    }

    /** A site song carries the music site's page address; the engine reads that page from the music site. */
    @Test
    public void siteSongPlaysInTheMusicPlayer() throws Exception {
        String site = startSiteAndEngine();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        YTMItem song = new YTMItem();
        song.id = "cat00000001";
        song.title = "Glass River";
        song.itemType = YTMItem.YTMItemType.SONG;
        MusicPlayHelper.playSingle(list, song.convert2MusicItemInfo());
        Robolectric.buildActivity(PlayMainActivity.class, shadowOf(list).getNextStartedActivity()).setup();

        TestSupport.waitFor(() -> MediaPlayer.getInstance().isPlaying() && MediaPlayer.getInstance().getDuration() > 1000);
        assertEquals(221_000, MediaPlayer.getInstance().getDuration(), 50);
        assertEquals(site + "/media/cat00000001.wav",
                MediaPlayer.getInstance().getSourceInfo().getAllMediaFormat().get(0).getDownloadUrl());
    }
}
