package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.galvalia.music.base.event.AnalyzeProcessEvent;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.PlayListInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.fragment.HomeTabsTest;

/** The dialogs of the home screen's Playlists tab: the reorder sheet and the analyze prompt. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTabDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowDialog.reset();
        HomeTabsTest.closeHome();
    }

    private static void touch(RecyclerView list, int action, View row, float dy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, row.getLeft() + row.getWidth() / 2f,
                row.getTop() + row.getHeight() / 2f + dy, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on a playlist opens the sheet; dragging the top playlist below the next saves the new order. */
    @Test
    public void longPressSheetReordersThePlaylists() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            PlayListInfo playlist = new PlayListInfo();
            playlist.name = name;
            MusicDbHelper.insertPlayList(app, playlist);
        }
        MainActivity main = HomeTabsTest.showTab(1);
        View row = HomeTabsTest.waitForText(main.findViewById(R.id.recycler_id), "Gamma");
        while (row.getId() != R.id.root_view) {
            row = (View) row.getParent();
        }
        assertTrue(row.performLongClick());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView list = sheet.findViewById(R.id.list_recycler_view);
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("Gamma", HomeTabsTest.findText(first, "Gamma").getText().toString());

        touch(list, MotionEvent.ACTION_DOWN, first, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(list, MotionEvent.ACTION_MOVE, first, 1);
        touch(list, MotionEvent.ACTION_MOVE, first, first.getHeight() * 1.1f);
        touch(list, MotionEvent.ACTION_UP, first, first.getHeight() * 1.1f);

        List<PlayListInfo> saved = MusicDbHelper.queryPlayLists(app, "source_type=0 AND playlist_type=0", null);
        assertEquals("Beta", saved.get(0).name);
        assertEquals("Gamma", saved.get(1).name);
        assertEquals("Alpha", saved.get(2).name);
    }

    /** While songs are analyzed the tab shows the analyze button; it opens the prompt, whose button closes it. */
    @Test
    public void analyzeButtonOpensThePrompt() throws Exception {
        shadowOf(app).grantPermissions(HomeTabsTest.MEDIA_PERMISSIONS);
        MainActivity main = HomeTabsTest.showTab(1);
        TestSupport.waitFor(() -> main.findViewById(R.id.analyze_id) != null);
        EventBus.getDefault().post(new AnalyzeProcessEvent(3));
        View analyze = main.findViewById(R.id.analyze_id);
        assertTrue(analyze.isShown());
        analyze.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.action_btn).performClick();

        assertFalse(prompt.isShowing());
    }
}
