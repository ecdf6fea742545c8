package com.elrelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragment.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Without the media permission the home screen opens on its Downloaded tab, with one titled tab
     * a page.
     */
    @Test
    public void homeScreenShowsMainFragmentWithItsTabs() {
        Framework.init(RuntimeEnvironment.getApplication());
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home instanceof MainFragment);
        View view = home.getView();
        TabLayout tabs = view.findViewById(R.id.status_tabs);
        ViewPager2 pager = view.findViewById(R.id.view_pager);
        String[] titles = activity.getResources().getStringArray(R.array.main_region_titles);
        assertEquals(pager.getAdapter().getItemCount(), tabs.getTabCount());
        assertEquals(1, pager.getCurrentItem());
        TextView title = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_item_name);
        assertEquals(titles[1], title.getText().toString());
    }

    /** Back on the home screen sends the app to the background instead of closing the home. */
    @Test
    public void backSendsTheAppToTheBackground() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
