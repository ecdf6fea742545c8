package com.galvalia.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.ringtone.mode.Ringtone;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import data.RingtoneRepository;
import dialog.WriteSettingsDialog;
import ringtonecdn.RingtoneCdnServer;

@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RingtoneCdnServer cdn;

    @Before
    public void setUp() throws Exception {
        Framework.init(app);
        cdn = RingtoneCdnServer.start(new File("src/main/res/raw/ringtone_catalogue.json"));
    }

    @After
    public void tearDown() {
        // The ringtone database outlives a test.
        for (Ringtone ringtone : RingtoneRepository.search(app, "")) {
            RingtoneRepository.setFavorite(app, ringtone.id, false);
            RingtoneRepository.markDownloaded(app, ringtone, null);
        }
        if (cdn != null) {
            cdn.stop();
        }
        ShadowMediaPlayer.resetStaticState();
    }

    /** Taps the ringtone home's menu item and opens the screen it starts. */
    private <T extends Activity> T fromHomeMenu(int itemId, Class<T> type) {
        RingtoneMainActivity home = Robolectric.buildActivity(RingtoneMainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(itemId);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The home menu's check asks the catalogue's first audio file and reports that it answers. */
    @Test
    public void checkReportsThatTheCatalogueAnswers() throws Exception {
        RingtoneMainActivity home = Robolectric.buildActivity(RingtoneMainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.check);
        TestSupport.waitFor(Duration.ofMillis(20), () -> home.getString(R.string.ringtone_check_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        cdn.stop();
        cdn = null;
        shadowOf(home).clickMenuItem(R.id.check);
        TestSupport.waitFor(Duration.ofMillis(20), () -> home.getString(R.string.ringtone_play_failed).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The detail screen as a category row's "edit" opens it: set as ringtone, preview and favourite. */
    @Test
    public void setAsRingtoneDownloadsItThenPreviewAndFavouriteWork() throws Exception {
        Ringtone bell = RingtoneRepository.getRingtones(app, RingtoneRepository.getCategories(app).get(0).categoryId).get(0);
        Intent intent = new Intent(app, RingtoneActivity.class).putExtra("ringtone", bell);
        RingtoneActivity activity = Robolectric.buildActivity(RingtoneActivity.class, intent).setup().get();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // The media store's first audio row. Closing the provider's file descriptor needs java.io
        // opened to Robolectric, which this JVM does not do, so the copy is caught here.
        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), copied);
        View setAsRingtone = activity.findViewById(R.id.ringtone_option_1);
        setAsRingtone.findViewById(R.id.actionItem).performClick();
        TestSupport.waitFor(Duration.ofMillis(20), () -> setAsRingtone.findViewById(R.id.statusIcon).getVisibility() == View.VISIBLE);
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), uri);
        Ringtone downloaded = RingtoneRepository.getRingtones(app, bell.categoryId).get(0);
        assertEquals(new File(downloaded.filePath).length(), copied.size());
        assertTrue(copied.size() > 0);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, downloaded.getPlayUri()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        activity.findViewById(R.id.share_button).performClick();
        TestSupport.waitFor(Duration.ofMillis(20), () -> activity.getString(R.string.playing_desc).equals(((TextView) activity.findViewById(R.id.play_status)).getText().toString()));

        activity.findViewById(R.id.favorite_icon).performClick();
        RingtoneFavoriteActivity favorites = fromHomeMenu(R.id.favorite, RingtoneFavoriteActivity.class);
        RecyclerView list = favorites.findViewById(R.id.list);
        TestSupport.waitFor(Duration.ofMillis(20), () -> {
            TestSupport.layout(list);
            return list.getChildCount() == 1;
        });
        assertEquals(bell.name, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** Playing a second favourite redraws the first row as no longer playing. */
    @Test
    public void playingAnotherFavouriteClearsTheFirstRowsPlayingColour() throws Exception {
        for (Ringtone ringtone : RingtoneRepository.search(app, "").subList(0, 2)) {
            RingtoneRepository.setFavorite(app, ringtone.id, true);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        RecyclerView list = Robolectric.buildActivity(RingtoneFavoriteActivity.class).setup().get().findViewById(R.id.list);
        TestSupport.waitFor(Duration.ofMillis(20), () -> TestSupport.layout(list).getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.item_container).performClick();
        TestSupport.waitFor(Duration.ofMillis(20), () -> ((TextView) TestSupport.layout(list).getChildAt(0).findViewById(R.id.title)).getCurrentTextColor() == app.getColor(R.color.ringtone_playing));
        list.getChildAt(1).findViewById(R.id.item_container).performClick();
        TestSupport.waitFor(Duration.ofMillis(20), () -> ((TextView) TestSupport.layout(list).getChildAt(0).findViewById(R.id.title)).getCurrentTextColor() == app.getColor(R.color.ringtone_normal));
    }

    /** Without "modify system settings" access, setting an alarm sound first asks for that access. */
    @Test
    public void withoutWriteSettingsAccessSetAsAlarmAsksForIt() {
        Ringtone bell = RingtoneRepository.getRingtones(app, RingtoneRepository.getCategories(app).get(0).categoryId).get(0);
        RingtoneActivity activity = Robolectric.buildActivity(RingtoneActivity.class,
                new Intent(app, RingtoneActivity.class).putExtra("ringtone", bell)).setup().get();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.ringtone_option_4).findViewById(R.id.actionItem).performClick();

        WriteSettingsDialog dialog = (WriteSettingsDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(RingtoneRepository.getRingtones(app, bell.categoryId).get(0).hasDownloaded());
    }

    /** The detail's download button saves the ringtone and shows where; a second tap only says it is there. */
    @Test
    public void downloadSavesTheRingtoneOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ringtone rain = RingtoneRepository.search(app, "rain").get(0);
        RingtoneActivity activity = Robolectric.buildActivity(RingtoneActivity.class,
                new Intent(app, RingtoneActivity.class).putExtra("ringtone", rain)).setup().get();
        activity.findViewById(R.id.download_button).performClick();
        TestSupport.waitFor(Duration.ofMillis(20), () -> activity.findViewById(R.id.downloaded_path_container).getVisibility() == View.VISIBLE);
        File saved = new File(RingtoneRepository.search(app, "rain").get(0).filePath);
        assertTrue(saved.length() > 0);
        assertEquals(activity.getString(R.string.ringtone_download_successfully), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.download_button).performClick();
        assertEquals(activity.getString(R.string.downloaded_already_desc), ShadowToast.getTextOfLatestToast());
    }

    /** The home menu's search: a typed word lists the matching ringtones after the debounce. */
    @Test
    public void searchListsTheMatchingRingtones() throws Exception {
        RingtoneSearchActivity search = fromHomeMenu(R.id.search, RingtoneSearchActivity.class);
        ((EditText) search.findViewById(R.id.key_word)).setText("rain");
        RecyclerView list = search.findViewById(R.id.list);
        TestSupport.waitFor(Duration.ofMillis(20), () -> {
            TestSupport.layout(list);
            return list.getChildCount() == 1;
        });
        assertEquals("Rain", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
