package com.torlabex.download.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.ImportPlaylistActivity;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.PlaylistPickerDialog;
import app.playlist.provider.PlaylistProviderRegistry;
import config.MusixmatchConfig;
import resources.ViewIds;
import musicsources.LyricSourceServer;
import stubsite.SiteServer;

/** A pasted playlist link is read by its site's engine and its songs land in the picked playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistImportActivityTest {
    private static void idle(View root) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.layout(root);
    }

    @Test
    public void pastedSitePlaylistIsAddedToThePickedPlaylist() throws Exception {
        SiteServer.start();
        Application context = RuntimeEnvironment.getApplication();
        PlaylistImportActivity importing = importIntoFavorites("Listen: https://music.youtube.com/playlist?list=PLcatalogue01");

        List<String> titles = new ArrayList<>();
        for (MusicItemInfo item : MusicDbHelper.getMusicItems(context, "play_list_id=" + 2147483645L, null)) {
            titles.add(item.getTrack());
        }
        assertTrue(titles.toString(), titles.contains("Glass River") && titles.contains("Verde Nights"));
        assertEquals(4, titles.size());
        // The picked row is "Favorite music": its own count (home tab, its screen) sees the songs.
        PlayListInfo favorites = new PlayListInfo();
        favorites.id = 2147483645L;
        assertEquals(4, PlaylistProviderRegistry.forType(PlayListType.FAVORITE_MUSIC).count(context, favorites));
        assertTrue(importing.isFinishing());
    }

    /** A QQ Music playlist's songs are matched on the site, so "Favorite music" holds them. */
    @Test
    public void pastedQQPlaylistFillsThePickedPlaylist() throws Exception {
        SiteServer.start();
        LyricSourceServer qq = LyricSourceServer.start();
        try {
            MusixmatchConfig.readAddresses();
            importIntoFavorites("https://y.qq.com/n/ryqq/playlist/2206");

            PlayListInfo favorites = new PlayListInfo();
            favorites.id = 2147483645L;
            List<MusicItemInfo> songs = PlaylistProviderRegistry.forType(PlayListType.FAVORITE_MUSIC)
                    .loadItems(RuntimeEnvironment.getApplication(), favorites, 0);
            assertEquals(1, songs.size());
            assertEquals("Glass River", songs.get(0).getTrack());
        } finally {
            qq.stop();
        }
    }

    /** Pastes the link on the import screen, follows it to the import action and picks "Favorite music" (the first row). */
    private static PlaylistImportActivity importIntoFavorites(String link) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ImportPlaylistActivity paste = Robolectric.buildActivity(ImportPlaylistActivity.class).setup().get();
        ((TextView) paste.findViewById(ViewIds.linkInput)).setText(link);
        paste.findViewById(ViewIds.actionBtn).performClick();
        Intent sent = shadowOf(paste).getNextStartedActivity();
        assertEquals(PlaylistImportActivity.class.getName(),
                context.getPackageManager().resolveActivity(sent, 0).activityInfo.name);

        PlaylistImportActivity importing = Robolectric.buildActivity(PlaylistImportActivity.class, sent).setup().get();
        Dialog picker = null;
        for (int i = 0; i < 500 && !(picker instanceof PlaylistPickerDialog); i++) {
            idle(importing.getWindow().getDecorView());
            picker = ShadowDialog.getLatestDialog();
        }
        assertTrue(String.valueOf(picker), picker instanceof PlaylistPickerDialog);
        RecyclerView rows = picker.findViewById(app.resources.ViewIds.recyclerView);
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            idle(rows);
        }
        rows.getChildAt(0).findViewById(app.resources.ViewIds.itemRoot).performClick();
        picker.findViewById(app.resources.ViewIds.okButton).performClick();
        idle(picker.getWindow().getDecorView());
        return importing;
    }
}
