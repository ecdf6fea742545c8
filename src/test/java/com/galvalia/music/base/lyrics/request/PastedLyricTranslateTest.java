package com.galvalia.music.base.lyrics.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.ui.SearchLyricResultActivity;
import com.galvalia.music.base.ui.PlayMainActivity;
import com.galvalia.music.base.ui.view.LyricPlayView;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import musicsources.TranslateServer;

/**
 * On the now-playing lyrics page: a song whose lyric was not found is answered "not found"
 * at once; the lyric the user pastes then replaces the failed load and is translated.
 */
@RunWith(RobolectricTestRunner.class)
public class PastedLyricTranslateTest {
    private ActivityController<PlayMainActivity> player;
    private TranslateServer server;

    @After
    public void tearDown() {
        if (player != null) player.destroy();
        if (server != null) server.stop();
        MediaPlayer.getInstance().stopAndClear();
        LyricHelper.clearCache();
    }

    @Test
    public void failedLoadIsNotFoundAndPastedLyricIsTranslated() throws Exception {
        server = TranslateServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MusicItemInfo song = new MusicItemInfo();
        song.title = song.track = "Salt Road";
        song.artist = "Night Ferry";
        File file = new File(caller.getCacheDir(), "salt_road.mp3");
        Files.write(file.toPath(), new byte[]{0});
        song.localFilePath = file.getPath();
        MusicPlayHelper.playList(caller, "test", song, Collections.singletonList(song));
        player = Robolectric.buildActivity(PlayMainActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        PlayMainActivity screen = player.get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.middle_btn) != null);
        screen.findViewById(R.id.middle_btn).performClick();
        Metadata metadata = new Metadata(song);
        TestSupport.waitFor(() -> LyricHelper.needsSearch(metadata));
        LyricPlayView lyrics = TestSupport.find(screen.getWindow().getDecorView(), LyricPlayView.class);
        lyrics.findViewById(R.id.translate_tv).performClick();
        Dialog notFound = ShadowDialog.getLatestDialog();
        notFound.findViewById(R.id.ok_button).performClick();
        assertFalse(notFound.isShowing());
        assertTrue(ShadowToast.showedToast(caller.getString(R.string.lyric_not_found)));

        Intent paste = new Intent(caller, SearchLyricResultActivity.class).putExtra("metadata", metadata).putExtra("source", song);
        SearchLyricResultActivity result = Robolectric.buildActivity(SearchLyricResultActivity.class, paste).setup().get();
        ((EditText) result.findViewById(R.id.lyric_tv)).setText("[00:01.00]la mer");
        result.findViewById(R.id.save_button).performClick();

        lyrics.findViewById(R.id.translate_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        TestSupport.waitFor(() -> LyricTranslateHelper.isTranslated(lyrics.getMetadata()));
        assertTrue(LyricTranslateHelper.hasTranslationFile("[00:01.00]la mer"));
    }
}
