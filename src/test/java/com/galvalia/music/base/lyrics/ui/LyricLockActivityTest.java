package com.galvalia.music.base.lyrics.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.music.base.lyrics.Metadata;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lyrics.desktop.MediaMetadataMonitor;

@RunWith(RobolectricTestRunner.class)
public class LyricLockActivityTest {

    /** The lock screen shows the track the monitor reports and follows the next one. */
    @Test
    public void showsAndFollowsTheMonitoredTrack() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        MediaMetadataMonitor.getInstance().updateMetadata(new Metadata("First Artist", "First Track"), false);
        LyricLockActivity activity = Robolectric.buildActivity(LyricLockActivity.class).setup().get();
        TextView track = activity.findViewById(R.id.track_text);
        TextView artist = activity.findViewById(R.id.artist_text);
        assertEquals("First Track", track.getText().toString());
        assertEquals("First Artist", artist.getText().toString());

        activity.onMetadataChanged(new Metadata("Next Artist", "Next Track"), false, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Next Track", track.getText().toString());
        assertEquals("Next Artist", artist.getText().toString());
    }
}
