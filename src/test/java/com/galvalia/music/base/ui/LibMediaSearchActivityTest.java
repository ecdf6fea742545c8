package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.db.MusicContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 24: the library search lists the songs whose title or singer holds the typed text. */
@RunWith(RobolectricTestRunner.class)
public class LibMediaSearchActivityTest {
    @Test
    public void typedTextFindsTheLibrarySong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[][] songs = {{"Harbour Lights", "Tides"}, {"Desert Road", "Dunes"}};
        for (String[] song : songs) {
            ContentValues values = new ContentValues();
            values.put("title", song[0]);
            values.put("track", song[0]);
            values.put("singer", song[1]);
            // A local song as the start's background library sync stores it (in the local media
            // list, its file there): the sync drops rows whose file is gone.
            java.io.File file = new java.io.File(app.getFilesDir(), song[0] + ".mp3");
            file.createNewFile();
            values.put("file_path", file.getPath());
            values.put("src", file.getPath());
            values.put("media_type", 2);
            values.put("play_list_id", 2147483646L);
            app.getContentResolver().insert(MusicContract.contentUri, values);
        }

        LibMediaSearchActivity activity = Robolectric.buildActivity(LibMediaSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("harb");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(100), () -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        assertEquals("Harbour Lights", title.getText().toString());
    }
}
