package com.galvalia.music.base.lyrics.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.view.AdjustLyricView;
import com.torlabex.download.engine.lyric.Lyric;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import musicsources.TranslateServer;

/** The lyric panel's translate button translates the lyric through the translation service. */
@RunWith(RobolectricTestRunner.class)
public class LyricTranslateHelperTest {
    private TranslateServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void translateButtonTranslatesTheLyric() throws Exception {
        server = TranslateServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Metadata metadata = new Metadata("Ona", "Paper Moon");
        Lyric lyric = new Lyric();
        lyric.lineBody = "[00:10.00]la mer\n[00:20.00]le vent";
        lyric.lrcLineList = new ArrayList<>();
        lyric.lrcLineList.add(new Lyric.Line(10000, "la mer"));
        lyric.lrcLineList.add(new Lyric.Line(20000, "le vent"));

        AdjustLyricView panel = new AdjustLyricView(activity);
        panel.setOnLyricAdjustListener(null, new AdjustLyricView.LyricMetadataProvider() {
            @Override
            public Metadata getMetadata() {
                return metadata;
            }

            @Override
            public Lyric getLyric() {
                return lyric;
            }
        });
        panel.show();
        panel.findViewById(R.id.translate_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_button).performClick();
        TestSupport.waitFor(() -> LyricTranslateHelper.isTranslated(metadata));

        assertTrue(LyricTranslateHelper.isTranslated(metadata));
        assertTrue(LyricTranslateHelper.hasTranslationFile(lyric.lineBody));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("com.torlabex.action.lyric.translate.changed", sent.get(sent.size() - 1).getAction());
        assertTrue(!dialog.isShowing());
    }
}
