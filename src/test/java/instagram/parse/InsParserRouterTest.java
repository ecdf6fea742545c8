package instagram.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.linux.LinuxPaths;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.music.base.util.MusicDownloadHelper;
import com.torlabex.browser.ui.BrowserMainActivity;
import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.exception.NotLoginException;
import com.torlabex.download.engine.parse.exception.NotSupportException;
import com.torlabex.download.engine.ui.BatchDownloadProviderActivity;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.download.engine.util.WebSourceFetcher;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import app.repost.InsRepostLauncherTest;
import config.InstagramUrlConfig;
import parser.VideoParser;
import photosite.PhotoSiteServer;

/** Photo-site links given to the download engine go through the site's router. */
@RunWith(RobolectricTestRunner.class)
public class InsParserRouterTest {
    private Application app;
    private PhotoSiteServer site;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        site = PhotoSiteServer.start();
        // The site's own name, served by the stand-in through the proxy setting.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", site.baseUrl().substring(site.baseUrl().lastIndexOf(':') + 1));
        System.setProperty("instagram.host", "http://www.instagram.test");
        site.addAccount(7, "me", "Me");
        site.addAccount(5, "ann", "Ann");
        site.addPost(5, "p1", "beach day", true);
        CookieUtils.saveCookie(InstagramUrlConfig.getSourceUrl(), site.login(7));
    }

    @After
    public void tearDown() {
        site.close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("instagram.host");
        System.clearProperty("engine.yt-dlp");
        CookieUtils.clearCookies();
        FileUtils.deleteRecursively(new File(LinuxPaths.rootDir));
    }

    /** An installed engine whose yt-dlp prints the given page description, or fails on none. */
    private void engine(String json) throws Exception {
        File ytDlp = new File(LinuxPaths.ytDlpDir, "yt-dlp");
        assertTrue(ytDlp.getParentFile().mkdirs());
        Files.write(ytDlp.toPath(), ("#!/bin/sh\n" + (json == null ? "exit 1\n" : "cat <<'EOF'\n" + json + "\nEOF\n")).getBytes());
        assertTrue(ytDlp.setExecutable(true));
        System.setProperty("engine.yt-dlp", ytDlp.getAbsolutePath());
    }

    /** Starts the engine's parse of a link; the holder gets its SourceInfo, or the exception it reported, and then true. */
    private Object[] startParse(String url) {
        Object[] holder = new Object[2];
        VideoParser.parse(app, url, new VideoParser.ParseCallback() {
            @Override
            public void onParseSuccess(String u, SourceInfo info) {
                holder[0] = info;
            }

            @Override
            public void onParseError(String u, Exception e) {
                holder[0] = e;
            }

            @Override
            public void onParseComplete(String u) {
                holder[1] = true;
            }
        }, false);
        return holder;
    }

    /** The engine's parse of a link: its SourceInfo, or the exception it reported. */
    private Object parse(String url) throws Exception {
        Object[] holder = startParse(url);
        TestSupport.waitFor(() -> holder[1] != null);
        return holder[0];
    }

    /**
     * A post link sent to the download page is parsed by the site's own API (yt-dlp fails here):
     * its video is fetched from the site's media server and lands in the gallery.
     */
    @Test
    public void aPostLinkSentToTheDownloadPageIsParsedByTheSiteAndItsVideoLands() throws Exception {
        engine(null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(InsRepostLauncherTest.DeviceMediaStore.class, MediaStore.AUTHORITY);
        String post = InstagramUrlConfig.getSourceUrl() + "p/p1/";
        MusicItemInfo item = new MusicItemInfo();
        item.sourceWebsiteUrl = post;
        item.track = "beach day";
        MusicDownloadHelper.sendMusicItemsToApp(app, Collections.singletonList(item), Resolution.AUTO);
        Intent sent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(BrowserMainActivity.class, sent.setClass(app, BrowserMainActivity.class)).setup();
        Robolectric.buildActivity(BatchDownloadProviderActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        DownloadItem[] done = new DownloadItem[1];
        TestSupport.waitFor(() -> {
            List<DownloadItem> items = DownloadRecordDao.queryBySourceUrl(app, post);
            done[0] = items.isEmpty() ? null : items.get(0);
            return done[0] != null && done[0].downloadStatus == 3;
        });
        assertEquals(site.baseUrl() + "/media/p1.mp4", done[0].getDownloadUrl());
        assertEquals("ftyp", new String(Files.readAllBytes(new File(done[0].getDownloadedFilePath()).toPath()), 4, 4));
    }

    /**
     * Logged out, a post link is read from the post's public embed page in the hidden WebView (the
     * test plays the page load): the engine gets its video and owner.
     */
    @Test
    public void loggedOutAPostIsReadFromItsEmbedPage() throws Exception {
        engine(null);
        CookieUtils.clearCookies();
        Object[] holder = startParse(InstagramUrlConfig.getSourceUrl() + "p/p1/");
        Field field = WebSourceFetcher.class.getDeclaredField("webView");
        field.setAccessible(true);
        String embed = InstagramUrlConfig.getSourceUrl() + "p/p1/embed/captioned/?cr=1&v=13&wp=1080";
        TestSupport.waitFor(() -> {
            try {
                WebView view = (WebView) field.get(WebSourceFetcher.getInstance());
                return view != null && embed.equals(shadowOf(view).getLastLoadedUrl());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        WebView webView = (WebView) field.get(WebSourceFetcher.getInstance());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, embed);
        String html;
        try (InputStream in = new URL(embed).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ((WebSourceFetcher.JsBridge) shadowOf(webView).getJavascriptInterface("javaSyncObj")).showSource(html);

        TestSupport.waitFor(() -> holder[1] != null);
        SourceInfo info = (SourceInfo) holder[0];
        assertEquals("ann", info.title);
        assertEquals(site.baseUrl() + "/media/p1.mp4", info.mediaItemList.get(0).getPlayUrl());
    }

    /** Signed in, a reel link is read through the JSON form of its own address: its video. */
    @Test
    public void aReelLinkIsParsedByTheSite() throws Exception {
        engine(null);
        site.addPost(5, "r1", "waves", true);
        SourceInfo reel = (SourceInfo) parse(InstagramUrlConfig.getSourceUrl() + "reel/r1/");
        assertEquals(site.baseUrl() + "/media/r1.mp4", reel.mediaItemList.get(0).getPlayUrl());
    }

    /**
     * A highlight link opens its stories' preview; a reel the site can't give falls back on
     * yt-dlp; explore pages are refused; logged out, only post and reel links are tried.
     */
    @Test
    public void linksAreRoutedByKind() throws Exception {
        site.addStory(5, "s1", false);
        site.addStory(5, "s2", true);
        site.addHighlight(5, "h1", "Trip", "s1", "s2");
        SourceInfo highlight = (SourceInfo) parse(InstagramUrlConfig.getSourceUrl() + "s/h1");
        assertTrue(highlight.hasShowSelectWindow);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals("com.torlabex.action.InsStoryPreviewNewTaskActivity", preview.getAction());
        assertEquals(2, ((List<?>) preview.getSerializableExtra("data")).size());

        engine("{\"id\":\"r9\",\"title\":\"A reel\",\"formats\":[{\"format_id\":\"1\",\"url\":\"https://cdn.example/r9.mp4\",\"height\":720}]}");
        SourceInfo reel = (SourceInfo) parse(InstagramUrlConfig.getSourceUrl() + "reel/r9/");
        assertEquals("https://cdn.example/r9.mp4", reel.getAllMediaFormat().get(0).getDownloadUrl());

        assertTrue(parse(InstagramUrlConfig.getSourceUrl() + "explore/tags/sea/") instanceof NotSupportException);
        CookieUtils.clearCookies();
        assertTrue(parse(InstagramUrlConfig.getSourceUrl() + "s/h1") instanceof NotLoginException);
    }
}
