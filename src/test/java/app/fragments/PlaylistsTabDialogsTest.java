package app.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.galvalia.music.base.event.AnalyzeProcessEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.HomeTabsTest;

/** The dialogs of the home screen's Playlists tab. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTabDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowDialog.reset();
        HomeTabsTest.closeHome();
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
