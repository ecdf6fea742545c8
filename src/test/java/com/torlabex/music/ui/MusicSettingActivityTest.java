package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.widget.SettingItemView;
import com.elrelor.R;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.util.MediaSourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The music settings' pickers: the chosen row is what the setting's row shows (and, for audio quality, what music plays in). */
@RunWith(RobolectricTestRunner.class)
public class MusicSettingActivityTest {
    @Test
    public void pickedAudioQualityIsShownAndPlayed() {
        MusicSettingActivity settings = Robolectric.buildActivity(MusicSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingItemView audioQuality = settings.findViewById(R.id.audio_quality_id);
        audioQuality.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = picker.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 1600);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_container).performClick();

        assertEquals("High", audioQuality.getDescription());
        assertEquals(Resolution.AUDIO_320K, MediaSourceHelper.getMusicResolution());
    }

    @Test
    public void pickedDownloadCountIsShownInItsRow() {
        MusicSettingActivity settings = Robolectric.buildActivity(MusicSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingItemView concurrent = settings.findViewById(R.id.concurrent_id);
        assertEquals("1 at a time", concurrent.getDescription());
        concurrent.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = picker.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 1600);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2 at a time", concurrent.getDescription());
    }
}
