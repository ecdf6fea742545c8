package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.player.SubtitleHelper;
import app.player.SubtitleRequest;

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

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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

    /** A download that the server refuses stores no track, not the file of an earlier download. */
    @Test
    public void refusedDownloadStoresNoTrack_afterAnEarlierDownload() throws Exception {
        String base = SubtitleServer.start();
        Framework.init(RuntimeEnvironment.getApplication());
        MusicItemInfo first = new MusicItemInfo();
        first.src = "/sdcard/Movies/bay.mp4";
        first.title = "Bay";
        MusicItemInfo second = new MusicItemInfo();
        second.src = "/sdcard/Movies/dock.mp4";
        second.title = "Dock";
        assertNotNull(fetch(base + "/files/0/Harbor.Song.en.srt", first));
        assertNull(fetch(base + "/files/9/Dock.en.srt", second));
        assertFalse(SubtitleHelper.hasSubtitleFile(RuntimeEnvironment.getApplication(), second, MediaPlayer.SubtitleIndex.SUB1));
    }

    private static File fetch(String url, MusicItemInfo item) throws Exception {
        SubtitleRequest request = new SubtitleRequest();
        request.url = url;
        request.format = "srt";
        AtomicReference<File[]> result = new AtomicReference<>();
        SubtitleHelper.fetchSubtitle(RuntimeEnvironment.getApplication(), request, item, MediaPlayer.SubtitleIndex.SUB1,
                file -> result.set(new File[] {file}));
        TestSupport.waitFor(() -> result.get() != null);
        return result.get()[0];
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
