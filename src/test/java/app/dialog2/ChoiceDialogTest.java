package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.LibMediaSearchActivity;
import com.torlabex.download.engine.db.MusicContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Pickers: the library search's filter sheet lists only the songs the chosen filter keeps. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceDialogTest {
    @Test
    public void thePlayedFilterListsThePlayedSongOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object[][] songs = {{"Harbour Lights", 3}, {"Desert Road", 0}};
        for (Object[] song : songs) {
            // a local song as the start's background library sync stores it (its file there, in the local media list)
            File file = new File(app.getFilesDir(), song[0] + ".mp3");
            file.createNewFile();
            ContentValues values = new ContentValues();
            values.put("title", (String) song[0]);
            values.put("track", (String) song[0]);
            values.put("file_path", file.getPath());
            values.put("src", file.getPath());
            values.put("media_type", 2);
            values.put("play_count", (Integer) song[1]);
            values.put("play_list_id", 2147483646L);
            app.getContentResolver().insert(MusicContract.contentUri, values);
        }
        LibMediaSearchActivity activity = Robolectric.buildActivity(LibMediaSearchActivity.class).setup().get();

        activity.findViewById(R.id.filter_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ChoiceDialog);
        RecyclerView rows = AudioTrackDialogTest.rows(sheet);
        assertEquals(app.getString(R.string.lib_filter_played),
                ((TextView) AudioTrackDialogTest.row(rows, 0, R.id.option_label)).getText().toString());
        AudioTrackDialogTest.row(rows, 0, R.id.item_container).performClick();

        assertFalse(sheet.isShowing());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(100), () -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        assertEquals("Harbour Lights", title.getText().toString());
    }
}
