package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The library search lists the songs whose title or singer holds the typed text. */
@RunWith(RobolectricTestRunner.class)
public class LibMediaSearchActivityTest {
    @Test
    public void typedTextFindsTheLibrarySong() throws Exception {
        String[][] songs = {{"Harbour Lights", "Tides"}, {"Desert Road", "Dunes"}};
        for (String[] song : songs) {
            TestSupport.addLocalMedia(song[0] + ".mp3", song[0], "singer", song[1]);
        }

        LibMediaSearchActivity activity = Robolectric.buildActivity(LibMediaSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("harb");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(100), () -> list.getAdapter().getItemCount() == 1);
        TestSupport.layout(list);

        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        assertEquals("Harbour Lights", title.getText().toString());
    }
}
