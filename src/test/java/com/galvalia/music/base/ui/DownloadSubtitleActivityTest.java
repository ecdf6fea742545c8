package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.player.SubtitleHelper;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import subtitleservice.SubtitleServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadSubtitleActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("subtitle.search.base");
    }

    /** A search lists the service's results; downloading one stores it as the item's first track. */
    @Test
    public void searchListsResults_andDownloadStoresTheTrack() throws Exception {
        SubtitleServer.start();
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        MusicItemInfo item = new MusicItemInfo();
        item.src = "/sdcard/Movies/harbor.mp4";
        item.title = "Harbor Song";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSubtitleActivity.class)
                .putExtra("musicItemInfo", item);
        DownloadSubtitleActivity activity = Robolectric.buildActivity(DownloadSubtitleActivity.class, intent).setup().get();

        EditText input = activity.findViewById(R.id.search_input);
        input.setText("Harbor");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.subtitle_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The device language is English, so only the English file of the two is listed.
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_btn).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        List<SubtitleCueUtils.SubtitleCue> cues = SubtitleHelper.readSubtitleEntries(activity, item, MediaPlayer.SubtitleIndex.SUB1);
        assertEquals(2, cues.size());
        assertEquals("The boats come home", cues.get(0).text);
    }

    /** Typing lists the service's titles with their years; a tap on one searches it. */
    @Test
    public void suggestionsListTitleAndYear_andTapSearches() throws Exception {
        SubtitleServer.start();
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        MusicItemInfo item = new MusicItemInfo();
        item.src = "/sdcard/Movies/river.mp4";
        item.title = "Clip";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSubtitleActivity.class)
                .putExtra("musicItemInfo", item);
        DownloadSubtitleActivity activity = Robolectric.buildActivity(DownloadSubtitleActivity.class, intent).setup().get();

        EditText input = activity.findViewById(R.id.search_input);
        input.setText("Glass");
        RecyclerView suggestions = activity.findViewById(R.id.search_sug_panel);
        TestSupport.waitFor(() -> suggestions.getAdapter().getItemCount() > 0);
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 1080, 1920);
        android.view.View row = suggestions.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Glass River (2021)", ((android.widget.TextView) row.findViewById(R.id.text)).getText().toString());

        row.findViewById(R.id.container).performClick();
        RecyclerView list = activity.findViewById(R.id.subtitle_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Glass River", input.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
