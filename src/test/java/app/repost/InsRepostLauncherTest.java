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

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.FeedResponse;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.fb.download.ui.DownloadSelectActivity;
import com.torlabex.instagram.ui.InsHelperActivity;
import com.torlabex.instagram.ui.InsRepostActivity;
import com.torlabex.instagram.ui.InsShareActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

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

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.instagram.fragment.BaseUserListActivityTest;
import config.InstagramUrlConfig;
import dialog.SinglePostDialog;
import instagram.parse.InsRequest;
import photosite.PhotoSiteServer;

/** A post's repost, share and download buttons: each re-reads the post from the site first. */
@RunWith(RobolectricTestRunner.class)
public class InsRepostLauncherTest {
    private PhotoSiteServer site;
    private Activity host;
    private InsItemWrapper post;

    @Before
    public void setUp() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        site = PhotoSiteServer.start();
        site.addAccount(7, "me", "Me");
        site.addAccount(5, "ann", "Ann");
        site.addPost(5, "p1", "beach day", false, true);
        CookieUtils.saveCookie(InstagramUrlConfig.getSourceUrl(), site.login(7));
        host = Robolectric.buildActivity(InsHelperActivity.class).setup().get();
        User owner = new User();
        owner.setPk(5);
        owner.setUsername("ann");
        // What the feed holds for the post: its address, owner and caption, no media yet.
        post = new InsItemWrapper();
        post.sourceWebsiteUrl = InstagramUrlConfig.getSourceUrl() + "p/p1/";
        post.owner = owner;
        post.content = "beach day";
    }

    @After
    public void tearDown() {
        site.close();
    }

    private SourceInfo startedWith(Class<?> screen) throws Exception {
        BaseUserListActivityTest.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return (SourceInfo) started.getSerializableExtra("sources");
    }

    private static void assertAlbum(List<SourceInfo.MediaItem> items) {
        assertEquals(2, items.size());
        assertTrue(!items.get(0).isVideo() && items.get(1).isVideo());
    }

    @Test
    public void repostSendsTheReparsedPostToTheRepostScreen() throws Exception {
        new InsRepostLauncher(host, post).start();
        SourceInfo sources = startedWith(InsRepostActivity.class);
        assertEquals(post.sourceWebsiteUrl, sources.sourceWebsiteUrl);
        assertEquals("beach day", sources.description);
    }

    /** An image post as the user's feed holds it, with a media store to save it into. */
    private InsItemWrapper imagePostFromFeed() throws Exception {
        site.addPost(5, "p2", "sunset", false);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        InsItemWrapper[] feed = new InsItemWrapper[1];
        InsRequest.requestFeed("5", null, new InsRequest.RequestCallback<FeedResponse>() {
            @Override
            public Type getType() {
                return FeedResponse.class;
            }

            @Override
            public void onSuccess(String url, FeedResponse result, String content) {
                feed[0] = result.wrapper().get(0);
            }
        });
        BaseUserListActivityTest.waitFor(() -> feed[0] != null);
        return feed[0];
    }

    private Intent started() throws Exception {
        BaseUserListActivityTest.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    /** An image post from the user's feed is saved to the gallery, recorded, and offered for reposting. */
    @Test
    public void repostSavesTheImageToTheGalleryAndOffersIt() throws Exception {
        InsItemWrapper image = imagePostFromFeed();
        new InsRepostLauncher(host, image).start();
        Robolectric.buildActivity(InsRepostActivity.class, started()).setup();
        BaseUserListActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SinglePostDialog);

        List<DownloadItem> saved = DownloadRecordDao.query(RuntimeEnvironment.getApplication(),
                "source_url=" + DatabaseUtils.sqlEscapeString(image.sourceWebsiteUrl), null);
        assertEquals(1, saved.size());
        assertTrue(new File(saved.get(0).getDownloadedFilePath()).length() > 0);
    }

    /** Share saves the image the same way and hands the saved file to the app the user picks. */
    @Test
    public void shareSendsTheSavedImageToThePickedApp() throws Exception {
        InsItemWrapper image = imagePostFromFeed();
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Send");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(messenger, filter);

        new InsShareLauncher(host, image).start();
        Intent intent = started();
        assertEquals(InsShareActivity.class.getName(), intent.getComponent().getClassName());
        InsShareActivity share = Robolectric.buildActivity(InsShareActivity.class, intent).setup().get();
        BaseUserListActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(messenger, sent.getComponent());
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(share.isFinishing());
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
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new DownloadSelectTask(host, post).start();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent select = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
        assertTrue(new String(Files.readAllBytes(new File(done[0].getDownloadedFilePath()).toPath())).startsWith("video:"));
    }
}
