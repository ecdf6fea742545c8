package app.repost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.FeedResponse;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.fb.download.ui.DownloadSelectActivity;
import com.torlabex.instagram.ui.InsFeedsActivity;
import com.torlabex.instagram.ui.InsMainActivityTest;
import com.torlabex.instagram.ui.InsRepostActivity;
import com.torlabex.instagram.ui.InsShareActivity;
import com.torlabex.whatsapp.sticker.util.DataHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import config.InstagramUrlConfig;
import dialog.MultiPostDialog;
import dialog.SinglePostDialog;
import instagram.parse.InsRequest;
import photosite.PhotoSiteServer;

/**
 * The feed viewer's repost, share and download buttons under a post: each re-reads the post from
 * the site first.
 */
@RunWith(RobolectricTestRunner.class)
public class InsRepostLauncherTest {
    private PhotoSiteServer site;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        site = InsMainActivityTest.startSite();
        site.addAccount(5, "ann", "Ann");
        site.addPost(5, "p1", "beach day", false, true);
        site.addPost(5, "p2", "sunset", false);
        CookieUtils.saveCookie(InstagramUrlConfig.getSourceUrl(), site.login(7));
        // A media store to save into.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
    }

    @After
    public void tearDown() {
        site.close();
        DataHolder.getInstance().put("data", null);
    }

    /**
     * Opens the feed viewer on the user's posts as the posts grid hands them over, and presses the
     * button under the given post. Returns the post as the feed holds it.
     */
    private InsItemWrapper press(String postId, int button) throws Exception {
        List<InsItemWrapper> feed = new ArrayList<>();
        InsRequest.requestFeed("5", null, new InsRequest.RequestCallback<FeedResponse>() {
            @Override
            public Type getType() {
                return FeedResponse.class;
            }

            @Override
            public void onSuccess(String url, FeedResponse result, String content) {
                feed.addAll(result.wrapper());
            }
        });
        TestSupport.waitFor(() -> feed.size() == 2);
        int position = feed.get(0).sourceWebsiteUrl.endsWith("/" + postId + "/") ? 0 : 1;
        DataHolder.getInstance().put("data", feed);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InsFeedsActivity.class)
                .putExtra("user", feed.get(position).owner).putExtra("position", position);
        host = Robolectric.buildActivity(InsFeedsActivity.class, open).setup().get();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        return feed.get(position);
    }

    private Intent started() throws Exception {
        TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    private static void assertAlbum(List<SourceInfo.MediaItem> items) {
        assertEquals(2, items.size());
        assertTrue(!items.get(0).isVideo() && items.get(1).isVideo());
    }

    @Test
    public void repostSavesTheAlbumsItemsAndOffersThemAsOnePost() throws Exception {
        InsItemWrapper post = press("p1", R.id.save_btn);
        Intent intent = started();
        assertEquals(InsRepostActivity.class.getName(), intent.getComponent().getClassName());
        SourceInfo sources = (SourceInfo) intent.getSerializableExtra("sources");
        assertEquals(post.sourceWebsiteUrl, sources.sourceWebsiteUrl);
        assertEquals("beach day", sources.description);
        assertAlbum(sources.mediaItemList);

        // Both items are saved (the video through the downloader) and offered as one post.
        Robolectric.buildActivity(InsRepostActivity.class, intent).setup();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MultiPostDialog);
        assertEquals(2, DownloadRecordDao.queryBySourceUrl(RuntimeEnvironment.getApplication(), post.sourceWebsiteUrl).size());
    }

    /**
     * An image post is saved to the gallery once the media permission that the saver asks for is
     * granted, recorded under the image's own extension, and offered for reposting.
     */
    @Test
    public void repostSavesTheImageToTheGalleryAndOffersIt() throws Exception {
        String[] media = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(media);
        InsItemWrapper image = press("p2", R.id.save_btn);
        InsRepostActivity repost = Robolectric.buildActivity(InsRepostActivity.class, started()).setup().get();
        TestSupport.waitFor(() -> shadowOf(repost).getLastRequestedPermission() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(media);
        repost.onRequestPermissionsResult(shadowOf(repost).getLastRequestedPermission().requestCode, media, new int[3]);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SinglePostDialog);

        List<DownloadItem> saved = DownloadRecordDao.query(RuntimeEnvironment.getApplication(),
                "source_url=" + DatabaseUtils.sqlEscapeString(image.sourceWebsiteUrl), null);
        assertEquals(1, saved.size());
        assertTrue(new File(saved.get(0).getDownloadedFilePath()).length() > 0);
        assertTrue(saved.get(0).getDownloadedFilePath().endsWith(".jpg"));
    }

    /** Share saves the image the same way and hands the saved file to the app the user picks. */
    @Test
    public void shareSendsTheSavedImageToThePickedApp() throws Exception {
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Send");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(messenger, filter);

        press("p2", R.id.repost_btn);
        Intent intent = started();
        assertEquals(InsShareActivity.class.getName(), intent.getComponent().getClassName());
        InsShareActivity share = Robolectric.buildActivity(InsShareActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(messenger, sent.getComponent());
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(share.isFinishing());
    }

    /** Share hands on one kind of media only: an album of an image and a video is refused. */
    @Test
    public void shareRefusesAnAlbumMixingAnImageAndAVideo() throws Exception {
        press("p1", R.id.repost_btn);
        InsShareActivity share = Robolectric.buildActivity(InsShareActivity.class, started()).setup().get();
        TestSupport.waitFor(share::isFinishing);
        // An earlier test's download may still end now, with its own toast.
        assertTrue(ShadowToast.showedToast(share.getString(R.string.operation_failed)));
    }

    /**
     * The device's media store as Android 11 and later takes an insert: a wildcard type such as
     * "image/*" is accepted and the name kept (Robolectric's own store refuses wildcards). Rows are
     * files under the app's cache.
     */
    public static class DeviceMediaStore extends ContentProvider {
        private final Map<Uri, File> files = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File dir = new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(row, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (files.containsKey(uri)) {
                cursor.addRow(new Object[]{files.get(uri).getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return files.remove(uri) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Download re-reads the album and sends it to the download select screen (through the app's
     * receiver), whose download button fetches the picked video from the site into the gallery.
     */
    @Test
    public void downloadSendsTheSiteMediaToTheSelectScreenWhoseVideoLands() throws Exception {
        InsItemWrapper post = press("p1", R.id.download_btn);
        Intent select = started();
        assertEquals(DownloadSelectActivity.class.getName(), select.getComponent().getClassName());
        SourceInfo info = (SourceInfo) select.getSerializableExtra("sourceInfo");
        assertAlbum(info.mediaItemList);
        assertEquals("ann", info.title);

        DownloadSelectActivity screen = Robolectric.buildActivity(DownloadSelectActivity.class, select).setup().get();
        screen.findViewById(R.id.download_select_button).performClick();
        DownloadItem[] done = new DownloadItem[1];
        TestSupport.waitFor(() -> {
            List<DownloadItem> items = DownloadRecordDao.queryBySourceUrl(RuntimeEnvironment.getApplication(), post.sourceWebsiteUrl);
            done[0] = items.isEmpty() ? null : items.get(0);
            return done[0] != null && done[0].downloadStatus == 3;
        });
        assertEquals(info.mediaItemList.get(1).getPlayUrl(), done[0].getDownloadUrl());
        assertEquals("ftyp", new String(Files.readAllBytes(new File(done[0].getDownloadedFilePath()).toPath()), 4, 4));
    }
}
