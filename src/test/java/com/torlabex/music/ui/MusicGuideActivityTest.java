package com.torlabex.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicGuideActivityTest {

    /** Three taps on "next" walk the guide's pages; the last one opens the home screen. */
    @Test
    public void nextWalksThePagesThenOpensHome() {
        MusicGuideActivity guide = Robolectric.buildActivity(MusicGuideActivity.class).setup().get();
        TextView next = guide.findViewById(R.id.action_button);

        next.performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(guide.getString(R.string.done_text), next.getText().toString());
        next.performClick();

        assertTrue(guide.isFinishing());
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), guide.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }
}
