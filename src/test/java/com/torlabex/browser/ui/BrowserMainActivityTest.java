package com.torlabex.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.browser.api.BrowserServiceImpl;
import com.torlabex.browser.db.FavoriteSiteItem;
import com.torlabex.browser.ui.view.BrowserMenuView;
import com.torlabex.browser.ui.view.HomePageView;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.ui.BrowserWebView;
import com.torlabex.download.engine.util.WebsiteMediaManager;
import com.torlabex.fb.download.ui.DownloadSelectActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import store.FavoriteStore;
import store.RecentItem;

@RunWith(RobolectricTestRunner.class)
public class BrowserMainActivityTest {
    private Context context;

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        Framework.register(Framework.ServiceType.BROWSER, new BrowserServiceImpl());
        context = RuntimeEnvironment.getApplication();
    }

    private BrowserMainActivity start(String url) {
        Intent intent = new Intent(context, BrowserMainActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        ActivityController<BrowserMainActivity> controller = Robolectric.buildActivity(BrowserMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void homeShowsSuggestedSitesWithTheFixedTilesAndDropsTheStreamingSite() throws Exception {
        BrowserMainActivity activity = start(null);
        HomePageView home = TestSupport.find(activity.getWindow().getDecorView(), HomePageView.class);
        assertEquals(View.VISIBLE, home.getVisibility());
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        List<FavoriteSiteItem> tiles = new java.util.ArrayList<>();
        app.adapter.FavoriteListAdapter adapter = (app.adapter.FavoriteListAdapter) grid.getAdapter();
        // The sites load on a worker and reach the grid through the main thread.
        TestSupport.waitFor(() -> adapter.getItemCount() > 0);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            tiles.add(adapter.getItem(i));
        }
        assertTrue(tiles.get(0).isLyricItem());
        assertTrue(tiles.contains(site("https://www.wikipedia.org")));
        // The photo site's tile needs its app, which is not installed here.
        assertFalse(tiles.contains(site("https://www.instagram.com")));
    }

    @Test
    public void aTileDraggedOntoTheLastPlaceLandsThere() throws Exception {
        HomePageView home = TestSupport.find(start(null).getWindow().getDecorView(), HomePageView.class);
        app.adapter.FavoriteListAdapter adapter = (app.adapter.FavoriteListAdapter)
                ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter();
        TestSupport.waitFor(() -> adapter.getItemCount() > 2);
        int last = adapter.getItemCount() - 1;
        FavoriteSiteItem moved = adapter.getItem(last - 1);
        adapter.moveItem(last - 1, last);
        assertEquals(moved, adapter.getItem(last));
    }

    @Test
    public void urlOpensInThePageAndTheMenuBookmarksAndPinsIt() {
        String url = "https://example.org/page";
        BrowserMainActivity activity = start(url);
        BrowserWebView webView = TestSupport.find(activity.getWindow().getDecorView(), BrowserWebView.class);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(url, shadowOf((WebView) webView).getLastLoadedUrl());

        BrowserFragment fragment = (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browser_container);
        openMenu(activity).findViewById(R.id.add_favorite_vg).performClick();
        openMenu(activity).findViewById(R.id.pin_item_vg).performClick();

        assertTrue(FavoriteStore.isBookmarked(url));
        assertTrue(FavoriteStore.isPinned(context, url));
        // Pinned pages become home tiles.
        assertTrue(FavoriteStore.loadFavorites(context).contains(site(url)));

        // The top bar's site button goes back to the home page.
        activity.findViewById(R.id.host_iv).performClick();
        assertEquals(View.VISIBLE, TestSupport.find(activity.getWindow().getDecorView(), HomePageView.class).getVisibility());
        assertEquals(null, fragment.getUrl());
    }

    /** The home's link dialog: a link of only spaces says the link is empty and goes nowhere. */
    @Test
    public void aLinkOfOnlySpacesIsNotSubmitted() {
        HomePageView home = TestSupport.find(start(null).getWindow().getDecorView(), HomePageView.class);
        home.findViewById(R.id.link_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.link_edit_text)).setText("   ");
        // What the start opened is taken off the list first.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.link_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The menu that the top bar's menu button opens. */
    private static BrowserMenuView openMenu(BrowserMainActivity activity) {
        activity.findViewById(R.id.menu_iv).performClick();
        return (BrowserMenuView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The activity of this app that answers an intent (of those offered, the one named). */
    private Activity open(Intent intent, Class<?> picked) throws Exception {
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        String name = found.size() == 1 ? found.get(0).activityInfo.name : picked.getName();
        assertTrue(found.stream().anyMatch(info -> info.activityInfo.name.equals(name)));
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A link shared from another app opens in the browser. The page's images load through its
     * client, which keeps the large ones (20 KB or more), and "save images" offers those.
     */
    @Test
    public void sharedLinkOpensInTheBrowserAndSaveImagesOffersThePagesLargeImages() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[exchange.getRequestURI().getPath().contains("large") ? 25_000 : 1_000];
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            String url = site + "/gallery";
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "Look at this " + url).setPackage(context.getPackageName());
            // Of the app's share targets the user picks the download one.
            Activity target = open(share, com.elrelor.lib.base.ui.DownloadByShareActivityImpl.class);
            assertTrue(target.isFinishing());
            BrowserMainActivity activity = (BrowserMainActivity) open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), null);
            BrowserWebView webView = TestSupport.find(activity.getWindow().getDecorView(), BrowserWebView.class);
            assertEquals(url, shadowOf((WebView) webView).getLastLoadedUrl());

            // The page asks for its images.
            for (String image : new String[]{site + "/large.jpg", site + "/small.jpg"}) {
                WebResourceResponse response = shadowOf((WebView) webView).getWebViewClient().shouldInterceptRequest(webView, request(image));
                try (InputStream in = response.getData()) {
                    in.readAllBytes();
                }
            }
            TestSupport.waitFor(() -> !WebsiteMediaManager.getImageInfo(url).mediaItemList.isEmpty());
            shadowOf((WebView) webView).getWebChromeClient().onReceivedTitle(webView, "Gallery");
            openMenu(activity).findViewById(R.id.save_img_vg).performClick();

            Intent intent = shadowOf(activity).getNextStartedActivity();
            SourceInfo offered = (SourceInfo) intent.getSerializableExtra("sources");
            assertEquals(1, offered.mediaItemList.size());
            assertEquals(site + "/large.jpg", offered.mediaItemList.get(0).getPlayUrl());
            DownloadSelectActivity select = Robolectric.buildActivity(DownloadSelectActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, select.findViewById(R.id.download_select_image_formats).getVisibility());
            assertEquals(View.GONE, select.findViewById(R.id.download_select_video_formats).getVisibility());
            // The image is saved under the page's title.
            select.findViewById(R.id.download_select_button).performClick();
            TestSupport.waitFor(Duration.ofMillis(100), () -> "Downloaded: Gallery".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop(0);
        }
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** A page's file input opens the system's chooser; the file picked there goes back to the page. */
    @Test
    public void pageFileInputGetsTheFilePickedInTheChooser() {
        BrowserMainActivity activity = start("https://example.org/upload");
        WebView webView = TestSupport.find(activity.getWindow().getDecorView(), BrowserWebView.class);
        Uri[][] chosen = new Uri[1][];
        boolean shown = shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    @Override
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return new String[]{"image/png"};
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @Override
                    public String getFilenameHint() {
                        return null;
                    }

                    @Override
                    public Intent createIntent() {
                        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/png");
                    }
                });
        assertTrue(shown);

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", content.getType());
        Uri file = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }

    /** The menu's bookmarks and history list deletes the selected entries only. */
    @Test
    public void bookmarkListDeleteKeepsTheEntriesThatWereNotSelected() {
        FavoriteStore.addBookmark(context, "https://a.example", "A");
        FavoriteStore.addHistory(context, "https://b.example", "B");
        FavoriteStore.addHistory(context, "https://c.example", "C");
        BrowserMainActivity browser = start("https://a.example");
        openMenu(browser).findViewById(R.id.bookmark_and_history_vg).performClick();
        Intent opened = shadowOf(browser).getNextStartedActivity();
        BookmarkHistoryActivity activity = Robolectric.buildActivity(BookmarkHistoryActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Long press selects the first row (the bookmark) and shows the delete action.
        list.getChildAt(0).findViewById(R.id.item_root).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestSupport.find(popup.getContentView(), android.widget.TextView.class).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<RecentItem> left = FavoriteStore.load(context);
        assertEquals(2, left.size());
        assertFalse(FavoriteStore.isBookmarked("https://a.example"));
        assertEquals("https://c.example", left.get(0).url);
    }

    private static FavoriteSiteItem site(String url) {
        FavoriteSiteItem item = new FavoriteSiteItem();
        item.url = url;
        return item;
    }
}
