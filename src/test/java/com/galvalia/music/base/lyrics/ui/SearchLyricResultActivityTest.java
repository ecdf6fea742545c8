package com.galvalia.music.base.lyrics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.Framework;

import com.torlabex.download.engine.player.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchLyricResultActivityTest {

    private static Lyric lyric(String text) {
        Lyric lyric = new Lyric();
        lyric.lineBody = text;
        lyric.lrcLineList = new ArrayList<>();
        lyric.lrcLineList.add(new Lyric.Line(1000, text));
        return lyric;
    }

    /** Saving needs a chosen page; the chosen lyric is then stored for the searched track. */
    @Test
    public void chosenPageIsSavedForTheTrack() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        // The screen falls back to the playing track: no track plays here.
        MediaPlayer.getInstance().stopAndClear();
        Metadata metadata = new Metadata("Result Artist", "Result Track");
        ArrayList<Lyric> found = new ArrayList<>();
        found.add(lyric("first version"));
        found.add(lyric("second version"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchLyricResultActivity.class)
                .putExtra("metadata", metadata)
                .putExtra("lyrics", found);
        SearchLyricResultActivity activity = Robolectric.buildActivity(SearchLyricResultActivity.class, intent).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.save_button).performClick();
        assertTrue(!activity.isFinishing());
        assertNull(LyricHelper.getLyric(metadata));

        RecyclerView pages = (RecyclerView) ((ViewGroup) pager).getChildAt(0);
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyrics_page_select).performClick();
        activity.findViewById(R.id.save_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("first version", LyricHelper.getLyric(metadata).lineBody);
    }
}
