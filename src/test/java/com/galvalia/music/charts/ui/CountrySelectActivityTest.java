package com.galvalia.music.charts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.TestSupport;
import com.galvalia.music.charts.ui.R2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectActivityTest {

    @Test
    public void listsChartCountriesAndFiltersByName() throws Exception {
        CountrySelectActivity activity = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R2.ViewIds.recycler_view);
        int all = list.getAdapter().getItemCount();
        assertTrue(all > 50);

        ((EditText) activity.findViewById(R2.ViewIds.search_input)).setText("japa");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The filter runs on a worker and posts its result back to the main thread.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() != all);

        assertEquals(1, list.getAdapter().getItemCount());
    }
}
