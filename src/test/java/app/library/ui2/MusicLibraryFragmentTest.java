package app.library.ui2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.torlabex.download.engine.player.queue.PlayQueueManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.HomeTabsTest;

/** The home screen's library tab: all songs, in the order picked from its sort button. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowDialog.reset();
        HomeTabsTest.closeHome();
    }

    /** Whether the row of the first text shows above the row of the second. */
    private static boolean above(View root, String first, String second) {
        View a = HomeTabsTest.findText(root, first), b = HomeTabsTest.findText(root, second);
        int[] at = new int[2], bt = new int[2];
        if (a == null || b == null) {
            return false;
        }
        a.getLocationInWindow(at);
        b.getLocationInWindow(bt);
        return at[1] < bt[1];
    }

    private static void sortBy(View root, String order) throws InterruptedException {
        root.findViewById(R.id.sort_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View label = HomeTabsTest.waitForText(picker.getWindow().getDecorView(), order);
        while (!(label.getParent() instanceof RecyclerView)) {
            label = (View) label.getParent();
        }
        label.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAllSongsInThePickedOrder() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        TestSupport.addLocalMedia("Alder.mp3", "Alder", "singer", "Zed", "download_status", 1, "create_time_1", 1L);
        TestSupport.addLocalMedia("Bay.mp3", "Bay", "singer", "Amy", "download_status", 1, "create_time_1", 2L);
        MainActivity main = HomeTabsTest.showTab(4);
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        View[] found = new View[1];
        TestSupport.waitFor(() -> {
            for (Fragment tab : home.getChildFragmentManager().getFragments()) {
                if (tab instanceof MusicLibraryFragment && tab.getView() != null) {
                    found[0] = tab.getView();
                }
            }
            return found[0] != null && HomeTabsTest.findText(found[0], "Bay") != null;
        });
        View root = found[0];

        sortBy(root, "Artist");
        TestSupport.waitFor(() -> above(root, "Bay", "Alder"));
        sortBy(root, "Title");
        TestSupport.waitFor(() -> above(root, "Alder", "Bay"));

        // A tapped song plays with the songs in the order on screen, not the first (newest) order.
        View row = HomeTabsTest.findText(root, "Alder");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestSupport.waitFor(() -> PlayQueueManager.getInstance().getPlayList().size() == 2);
        assertEquals("Alder", PlayQueueManager.getInstance().getPlayList().get(0).getTrack());
    }
}
