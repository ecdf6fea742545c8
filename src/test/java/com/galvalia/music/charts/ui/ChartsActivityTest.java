package com.galvalia.music.charts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartsActivityTest {

    /** Without the chart server the summary shipped with the app fills one section per chart. */
    @Test
    public void summaryFillsOneSectionPerChart() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        ChartsActivity activity = Robolectric.buildActivity(ChartsActivity.class).setup().get();
        ViewGroup sections = activity.findViewById(R.id.music_charts_summary_container);
        TestSupport.waitFor(() -> sections.getChildCount() != 0);
        assertEquals(7, sections.getChildCount());
        assertFalse(activity.isFinishing());
    }
}
