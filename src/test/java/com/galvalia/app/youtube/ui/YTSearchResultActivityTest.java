package com.galvalia.app.youtube.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTReelAnchor;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The result screen searches the site for the keyword; its "All" tab lists the videos and a tap plays one. */
@RunWith(RobolectricTestRunner.class)
public class YTSearchResultActivityTest extends SiteScreenBase {
    /** Runs the main looper (the pager keeps its own layout) until the condition holds. */
    @Test
    public void theAllTabListsTheSiteVideosAndATapPlaysOne() throws Exception {
        // the review-mode switch leaves only the web tab unless the caller asks to ignore it
        Intent intent = new Intent(app, YTSearchResultActivity.class).putExtra("keyword", "glass").putExtra("ignoreFakeStatus", true);
        YTSearchResultActivity activity = Robolectric.buildActivity(YTSearchResultActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        TestSupport.waitFor(Duration.ofMillis(50), () -> tabs.getTabCount() == 5);
        assertEquals("All", String.valueOf(tabs.getTabAt(1).getText()));
        // On the 320 px screen each tab's label keeps to one line (the strip scrolls)
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView label = TestSupport.find(strip.getChildAt(i), TextView.class);
            assertEquals(String.valueOf(label.getText()), 1, label.getLineCount());
        }
        tabs.getTabAt(1).select();

        RecyclerView[] list = new RecyclerView[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> (list[0] = activity.findViewById(R.id.recycler_view)) != null && list[0].getChildCount() > 0);
        View first = list[0].getChildAt(0);
        assertEquals("Glass River", String.valueOf(((TextView) first.findViewById(R.id.title)).getText()));
        assertEquals("120431 views • 2 months ago", String.valueOf(((TextView) first.findViewById(R.id.info)).getText()));

        first.findViewById(R.id.item_container).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("cat00000001", ((MusicItemInfo) player.getSerializableExtra("musicInfo")).ytVideoId);
    }

    /**
     * The Channels tab lists the channels found on its first tap (its page is made by
     * that tap), and a later search that finds no channel empties it.
     */
    @Test
    public void theChannelsTabListsTheFoundChannelsOnItsFirstTap() throws Exception {
        Intent intent = new Intent(app, YTSearchResultActivity.class).putExtra("keyword", "harbor").putExtra("ignoreFakeStatus", true);
        YTSearchResultActivity activity = Robolectric.buildActivity(YTSearchResultActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        TestSupport.waitFor(Duration.ofMillis(50), () -> tabs.getTabCount() == 5);
        assertEquals("Channels", String.valueOf(tabs.getTabAt(3).getText()));
        tabs.getTabAt(3).select();

        RecyclerView[] list = new RecyclerView[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f3");
            return page != null && page.getView() != null
                    && (list[0] = page.getView().findViewById(R.id.recycler_view)).getChildCount() > 0;
        });
        assertEquals("The Quiet Harbors", String.valueOf(((TextView) list[0].getChildAt(0).findViewById(R.id.name)).getText()));

        // A new search that finds no channel empties the tab; the next search fills it again.
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("glass");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        TestSupport.waitFor(Duration.ofMillis(50), () -> list[0].getAdapter().getItemCount() == 0);
        input.setText("harbor");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        TestSupport.waitFor(Duration.ofMillis(50), () -> list[0].getAdapter().getItemCount() == 1);
    }

    /** The Videos tab's rows open as the All tab's do: a video's row plays it, the shorts shelf's row opens the shorts viewer. */
    @Test
    public void theVideosTabsRowsPlayTheVideoAndOpenTheShorts() throws Exception {
        Intent intent = new Intent(app, YTSearchResultActivity.class).putExtra("keyword", "green").putExtra("ignoreFakeStatus", true);
        YTSearchResultActivity activity = Robolectric.buildActivity(YTSearchResultActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        TestSupport.waitFor(Duration.ofMillis(50), () -> tabs.getTabCount() == 5);
        tabs.getTabAt(2).select();
        RecyclerView[] list = new RecyclerView[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f2");
            return page != null && page.getView() != null
                    && (list[0] = page.getView().findViewById(R.id.recycler_view)).getChildCount() == 2;
        });

        list[0].getChildAt(0).performClick();
        assertEquals("cat00000006", ((MusicItemInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("musicInfo")).ytVideoId);
        list[0].getChildAt(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTReelWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("cat00000006", ((YTReelAnchor) viewer.getSerializableExtra("anchor")).videoId);
    }

    /** Opens the result screen on its "All" tab for the keyword and waits for the list's rows. */
    private static RecyclerView allTab(YTSearchResultActivity activity) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        TestSupport.waitFor(Duration.ofMillis(50), () -> tabs.getTabCount() == 5);
        tabs.getTabAt(1).select();
        RecyclerView[] list = new RecyclerView[1];
        TestSupport.waitFor(Duration.ofMillis(50), () -> (list[0] = activity.findViewById(R.id.recycler_view)) != null && list[0].getChildCount() > 0);
        return list[0];
    }

    /** The site's filters show the filter button; a filter picked in its dialog searches again with it. */
    @Test
    public void aFilterPickedFromTheFilterButtonNarrowsTheResults() throws Exception {
        Intent intent = new Intent(app, YTSearchResultActivity.class).putExtra("keyword", "river").putExtra("ignoreFakeStatus", true);
        YTSearchResultActivity activity = Robolectric.buildActivity(YTSearchResultActivity.class, intent).setup().get();
        RecyclerView list = allTab(activity);
        View filter = activity.findViewById(R.id.filter_button);
        TestSupport.waitFor(Duration.ofMillis(50), () -> filter.getVisibility() == View.VISIBLE);
        assertEquals("Glass River", String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText()));

        filter.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the groups: Type, Duration, Sort by; Duration's second filter is "4 - 20 minutes"
        ViewGroup groups = (ViewGroup) TestSupport.find(dialog.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
        // The dialog takes the screen's width, so each group's title fits its line
        TextView type = groups.getChildAt(0).findViewById(R.id.name_tv);
        TestSupport.waitFor(() -> type.getWidth() >= type.getPaint().measureText(type.getText().toString()));
        TagFlowLayout duration = TestSupport.find(groups.getChildAt(1), TagFlowLayout.class);
        assertEquals("4 - 20 minutes", String.valueOf(((TextView) duration.getChildAt(1).findViewById(R.id.tag_name_tv)).getText()));
        duration.getChildAt(1).performClick();
        TestSupport.waitFor(Duration.ofMillis(50), () -> list.getChildCount() == 1
                && "River Lights (Live)".equals(String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText())));
    }

    /** A search that finds a music video lists the shelf of its shorts, whose link opens the shorts viewer. */
    @Test
    public void theShortsShelfOpensTheShortsViewer() throws Exception {
        Intent intent = new Intent(app, YTSearchResultActivity.class).putExtra("keyword", "green").putExtra("ignoreFakeStatus", true);
        YTSearchResultActivity activity = Robolectric.buildActivity(YTSearchResultActivity.class, intent).setup().get();
        RecyclerView list = allTab(activity);
        TestSupport.waitFor(Duration.ofMillis(50), () -> list.getChildCount() == 2);
        View shelf = list.getChildAt(1).findViewById(R.id.reel_group_view);
        View reel = ((RecyclerView) shelf.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("Green Hours", String.valueOf(((TextView) reel).getText()));

        shelf.findViewById(R.id.view_all_tv).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTReelWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("cat00000006", ((YTReelAnchor) viewer.getSerializableExtra("anchor")).videoId);
        // The shelf's row opens the viewer at its short
        reel.performClick();
        assertEquals("cat00000006", ((YTReelAnchor) shadowOf(activity).getNextStartedActivity().getSerializableExtra("anchor")).videoId);
    }
}
