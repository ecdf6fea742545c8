package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.BaseConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** A song that another app views opens in the player. */
@RunWith(RobolectricTestRunner.class)
public class OuterPlayLandingPageActivityTest {
    @After
    public void tearDown() {
        MediaPlayer.getInstance().stopAndClear();
    }

    @Test
    public void viewedAudioUriPlaysInTheMusicPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        File file = new File(app.getCacheDir(), "shared_song.mp3");
        Files.write(file.toPath(), new byte[]{0});
        Uri uri = FileProvider.getUriForFile(app, "com.elrelor.fileprovider", file);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(OuterPlayLandingPageActivity.class.getName(), target.activityInfo.name);

        view.setClassName(app, target.activityInfo.name);
        ActivityController<OuterPlayLandingPageActivity> controller = Robolectric.buildActivity(OuterPlayLandingPageActivity.class, view).setup();
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> started[0] != null || (started[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        Intent next = started[0];
        // The player screen's action (PlayMainActivity declares it in the manifest).
        assertEquals(BaseConstants.getMusicPlayAction(), next.getAction());
        assertTrue(controller.get().isFinishing());
        PlayMainActivity player = Robolectric.buildActivity(PlayMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MusicItemInfo playing = MediaPlayer.getInstance().getCurrentItem();
        assertEquals(uri.toString(), playing.localFilePath);
        TextView title = player.findViewById(R.id.music_name_tv);
        assertEquals(app.getString(R.string.default_music_title), title.getText().toString());
    }
}
