package com.galvalia.music.base.lyrics.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elrelor.R;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdjustLyricViewTest {

    /** Advancing twice previews +1 s; confirming moves every line 1 s earlier, saves and closes. */
    @Test
    public void confirmedOffsetIsSavedIntoTheLyric() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Metadata metadata = new Metadata("Artist", "Track");
        Lyric lyric = new Lyric();
        lyric.lineBody = "[00:10.00]one\n[00:20.00]two";
        lyric.lrcLineList = new ArrayList<>();
        lyric.lrcLineList.add(new Lyric.Line(10000, "one"));
        lyric.lrcLineList.add(new Lyric.Line(20000, "two"));

        List<Long> previews = new ArrayList<>();
        boolean[] dismissed = {false};
        AdjustLyricView view = new AdjustLyricView(app);
        view.setOnLyricAdjustListener(new AdjustLyricView.OnLyricAdjustListener() {
            @Override
            public void onAdjusted(long adjustedTime) {
                previews.add(adjustedTime);
            }

            @Override
            public void onDismiss() {
                dismissed[0] = true;
            }
        }, new AdjustLyricView.LyricMetadataProvider() {
            @Override
            public Metadata getMetadata() {
                return metadata;
            }

            @Override
            public Lyric getLyric() {
                return lyric;
            }
        });
        view.show();
        view.findViewById(R.id.advance_tv).performClick();
        view.findViewById(R.id.advance_tv).performClick();
        view.findViewById(R.id.confirm_iv).performClick();

        assertEquals(List.of(500L, 1000L, 0L), previews);
        assertTrue(dismissed[0]);
        Lyric saved = LyricHelper.getLyric(metadata);
        assertEquals(9000, saved.lrcLineList.get(0).time);
        assertEquals(19000, saved.lrcLineList.get(1).time);
        Intent updated = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.torlabex.action.lyric.updated", updated.getAction());
    }
}
