package com.torlabex.instagram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.download.engine.ui.ThirdWebLoginActivity;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.download.engine.util.WebSourceFetcher;
import com.torlabex.fb.download.ui.DownloadSelectActivity;
import com.torlabex.instagram.ui.view.StoryTrayView;
import com.torlabex.whatsapp.sticker.base.BaseConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.instagram.fragment.IgtvFragment;
import config.InstagramUrlConfig;
import photosite.PhotoSiteServer;

/** Screens that read another account from the photo site: profile, feed, stories, highlights, tray. */
@RunWith(RobolectricTestRunner.class)
public class InsProfileActivityTest {
    private PhotoSiteServer site;

    @Before
    public void setUp() throws Exception {
        site = InsMainActivityTest.startSite();
        site.addAccount(5, "ann", "Ann");
        site.addAccount(6, "bob", "Bob");
        site.follow(7, 5);
        site.follow(7, 6);
        site.follow(6, 5);
        for (int i = 0; i < 14; i++) {
            site.addPost(5, "p" + i, "post " + i, false);
        }
        site.addStory(5, "s1", false);
        site.addStory(5, "s2", false);
        site.addStory(7, "own", false);
        site.addHighlight(5, "h1", "Trip", "s1", "s2");
        site.addIgtv(5, "tv1", "a video");
        CookieUtils.saveCookie(InstagramUrlConfig.getSourceUrl(), site.login(7));
    }

    @After
    public void tearDown() throws Exception {
        site.close();
    }

    /**
     * A profile link is read in the fetcher's hidden WebView; the test plays the page load: the
     * page finishes, and the script the fetcher runs hands the page's HTML to its bridge.
     */
    @Test
    public void profileLinkOpensTheUsersPostsInTheirOwnTask() throws Exception {
        String url = site.baseUrl() + "/ann/";
        open(ProfileParsingActivity.class, new Intent().putExtra("url", url).putExtra("userName", "ann"));
        Field field = WebSourceFetcher.class.getDeclaredField("webView");
        field.setAccessible(true);
        TestSupport.waitFor(() -> {
            try {
                WebView view = (WebView) field.get(WebSourceFetcher.getInstance());
                return view != null && url.equals(shadowOf(view).getLastLoadedUrl());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        WebView webView = (WebView) field.get(WebSourceFetcher.getInstance());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("javaSyncObj.showSource"));
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ((WebSourceFetcher.JsBridge) shadowOf(webView).getJavascriptInterface("javaSyncObj")).showSource(html);

        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InsPostsTaskActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        User user = (User) started.getSerializableExtra("user");
        assertEquals(5, user.getPk());
        assertEquals("ann", user.getUsername());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static int rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static User ann() {
        User user = new User();
        user.setPk(5);
        user.setUsername("ann");
        return user;
    }

    /** The profile screen's menu opens the pop-up with the user's counts; its button opens the site's app. */
    @Test
    public void profilePopupShowsCountsAndOpensTheSiteApp() throws Exception {
        InsUserFeedDataActivity feed = open(InsUserFeedDataActivity.class, new Intent().putExtra("user", ann()));
        assertTrue(shadowOf(feed).clickMenuItem(R.id.action_profile));
        InsProfileActivity activity = Robolectric.buildActivity(InsProfileActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        TextView followers = activity.findViewById(R.id.follower_count_view);
        TestSupport.waitFor(() -> followers.getText().length() > 0);
        assertEquals("2", followers.getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.following_count_view)).getText().toString());

        activity.findViewById(R.id.profile_button).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseConstants.Packages.INSTAGRAM, app.getPackage());
        assertEquals(site.baseUrl() + "/ann/", app.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userFeedPagesThroughThePosts() throws Exception {
        User user = new User();
        user.setPk(5);
        user.setUsername("ann");
        InsUserFeedDataActivity activity = open(InsUserFeedDataActivity.class, new Intent().putExtra("user", user));
        TestSupport.waitFor(() -> rows(activity, R.id.recycler_view) >= 12);
        assertEquals("ann", String.valueOf(activity.getToolbar().getTitle()));

        // A post of the grid opens the feed viewer at that post.
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 2000);
        grid.getChildAt(0).findViewById(R.id.poster_image).performClick();
        Intent feedIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsFeedsActivity.class.getName(), feedIntent.getComponent().getClassName());
        InsFeedsActivity feeds = Robolectric.buildActivity(InsFeedsActivity.class, feedIntent).setup().get();
        RecyclerView feed = feeds.findViewById(R.id.recycler_view);
        assertTrue(feed.getAdapter().getItemCount() >= 12);
        feed.measure(0, 0);
        feed.layout(0, 0, 480, 2000);
        assertEquals("ann", ((TextView) feed.getChildAt(0).findViewById(R.id.username)).getText().toString());

        // The videos tab lists the user's videos.
        ((ViewPager) activity.findViewById(R.id.feed_view_pager)).setCurrentItem(2);
        TestSupport.waitFor(() -> {
            for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                if (tab instanceof IgtvFragment && tab.getView() != null) {
                    RecyclerView videos = TestSupport.find(tab.getView(), RecyclerView.class);
                    return videos.getAdapter() != null && videos.getAdapter().getItemCount() == 1;
                }
            }
            return false;
        });
    }

    /** Signed out, a profile's posts tab offers the login row; signing in on the site's page reloads it. */
    @Test
    public void loginRowSignsInAndThePostsLoad() throws Exception {
        CookieUtils.clearCookies();
        User user = new User();
        user.setPk(5);
        user.setUsername("ann");
        InsUserFeedDataActivity activity = open(InsUserFeedDataActivity.class, new Intent().putExtra("user", user));
        TestSupport.waitFor(() -> {
            View row = activity.findViewById(R.id.login_layout);
            return row != null && row.getVisibility() == View.VISIBLE;
        });
        activity.findViewById(R.id.login_layout).performClick();
        Intent loginIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdWebLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        assertEquals(InstagramUrlConfig.getLoginUrl(), loginIntent.getStringExtra("loginUrl"));

        // The login page sets the session cookie in the WebView and finishes loading.
        ThirdWebLoginActivity login = Robolectric.buildActivity(ThirdWebLoginActivity.class, loginIntent).setup().get();
        for (String cookie : site.login(7).split("; ")) {
            CookieManager.getInstance().setCookie(InstagramUrlConfig.getLoginUrl(), cookie);
        }
        WebView page = login.findViewById(R.id.web_view);
        shadowOf(page).getWebViewClient().onPageFinished(page, InstagramUrlConfig.getLoginUrl());
        assertTrue(login.isFinishing());
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);

        TestSupport.waitFor(() -> rows(activity, R.id.recycler_view) >= 12);
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
    }

    /** A profile's story tab heads its stories with the highlights; a highlight opens its grid. */
    @Test
    public void storyTabHighlightOpensItsStories() throws Exception {
        User user = new User();
        user.setPk(5);
        user.setUsername("ann");
        InsUserFeedDataActivity activity = open(InsUserFeedDataActivity.class, new Intent().putExtra("user", user));
        ((ViewPager) activity.findViewById(R.id.feed_view_pager)).setCurrentItem(1);
        View window = activity.getWindow().getDecorView();
        TestSupport.waitFor(() -> TestSupport.find(window, StoryTrayView.class) != null);
        RecyclerView highlights = TestSupport.find(TestSupport.find(window, StoryTrayView.class), RecyclerView.class);
        highlights.measure(0, 0);
        highlights.layout(0, 0, 480, 200);
        highlights.getChildAt(0).performClick();

        Intent grid = shadowOf(activity).getNextStartedActivity();
        InsHighlightsStoryActivity highlight = Robolectric.buildActivity(InsHighlightsStoryActivity.class, grid).setup().get();
        TestSupport.waitFor(() -> rows(highlight, R.id.recycler_view) == 2);
        assertEquals("Trip", String.valueOf(highlight.getToolbar().getTitle()));

        // A story of the grid opens the preview pager at that story.
        RecyclerView stories = highlight.findViewById(R.id.recycler_view);
        stories.measure(0, 0);
        stories.layout(0, 0, 480, 800);
        stories.getChildAt(1).findViewById(R.id.poster_image).performClick();
        InsStoryPreviewActivity preview = Robolectric.buildActivity(InsStoryPreviewActivity.class,
                shadowOf(highlight).getNextStartedActivity()).setup().get();
        TextView index = preview.findViewById(R.id.index_tv);
        TestSupport.waitFor(() -> "2/2".equals(index.getText().toString()));
    }

    /** The tray lists followed users' stories (not my own); a row opens that user's stories in the pager. */
    @Test
    public void trayListsFollowedStoriesWithoutMyOwnAndARowOpensThem() throws Exception {
        InsTrayListActivity activity = Robolectric.buildActivity(InsTrayListActivity.class,
                InsFollowAnalysisActivityTest.fromDashboardMenu(1)).setup().get();
        TestSupport.waitFor(() -> rows(activity, R.id.tray_recycler_view) == 1);
        RecyclerView list = activity.findViewById(R.id.tray_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("ann", ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());

        list.getChildAt(0).performClick();
        Intent stories = shadowOf(activity).getNextStartedActivity();
        InsLoadAndPreviewStoryActivity pager = Robolectric.buildActivity(InsLoadAndPreviewStoryActivity.class, stories).setup().get();
        TextView index = pager.findViewById(R.id.index_tv);
        TestSupport.waitFor(() -> "1/2".equals(index.getText().toString()));

        // The pager's download button sends the shown story to the download select screen.
        pager.findViewById(R.id.download_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent select = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadSelectActivity.class.getName(), select.getComponent().getClassName());
        SourceInfo story = (SourceInfo) select.getSerializableExtra("sourceInfo");
        assertEquals("ann", story.title);
        assertEquals(site.baseUrl() + "/media/s1.jpg", story.mediaItemList.get(0).getPlayUrl());
    }

    /**
     * On a slow network the story pager's buttons are tapped before its stories have come: they do
     * nothing, and the stories still show once the site answers.
     */
    @Test
    public void pagerButtonsTappedBeforeTheStoriesComeWaitForThem() throws Exception {
        String host = InstagramUrlConfig.getHost();
        InsLoadAndPreviewStoryActivity pager;
        try (ServerSocket slowSite = new ServerSocket(0)) {
            System.setProperty("instagram.host", "http://localhost:" + slowSite.getLocalPort());
            pager = open(InsLoadAndPreviewStoryActivity.class, new Intent().putExtra("userId", "5"));
            pager.findViewById(R.id.download_btn).performClick();
            pager.findViewById(R.id.repost_btn).performClick();
            pager.findViewById(R.id.share_btn).performClick();
            assertNull(ShadowDialog.getLatestDialog());

            // The slow site answers now, with the real site's answer to the same request.
            try (Socket client = slowSite.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String path = request.readLine().split(" ")[1];
                HttpURLConnection real = (HttpURLConnection) new URL(host + path).openConnection();
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    if (line.startsWith("Cookie:")) {
                        real.setRequestProperty("Cookie", line.substring(7).trim());
                    }
                }
                byte[] body = real.getInputStream().readAllBytes();
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
                TextView index = pager.findViewById(R.id.index_tv);
                TestSupport.waitFor(() -> "1/2".equals(index.getText().toString()));
            }
        } finally {
            System.setProperty("instagram.host", host);
        }
    }
}
