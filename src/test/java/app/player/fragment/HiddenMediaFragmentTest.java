package app.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.HiddenFilesActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HiddenMediaFragmentTest {
    @Test
    public void theHiddenFilesScreenListsOnlyTheHiddenSongsOnItsMusicTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        TestSupport.addLocalMedia("Tide.mp3", "Tide", "is_hidden", 1);
        TestSupport.addLocalMedia("Shore.mp3", "Shore");

        HiddenFilesActivity screen = Robolectric.buildActivity(HiddenFilesActivity.class).setup().get();
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (screen.getSupportFragmentManager().findFragmentByTag("f1") != null) {
                list = TestSupport.layout(screen.getSupportFragmentManager().findFragmentByTag("f1").getView().<RecyclerView>findViewById(R.id.recycler_view));
            }
        }
        assertTrue(list != null);
        assertEquals(1, list.getChildCount());
        assertEquals("Tide", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // A device file has nothing to download, and the title's column takes most of the row.
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.action_button).getVisibility());
        assertTrue(((View) row.findViewById(R.id.title).getParent()).getWidth() > row.getWidth() / 2);
    }
}
