package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torlabex.browser.stories.Stories;
import com.torlabex.browser.ui.FBStoryDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A tapped story row opens the story detail screen with that story, and the screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryListAdapterTest {
    @Test
    public void tappedStoryOpensTheDetailScreenShowingIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Stories.User story = new Stories.User();
        story.id = "story-42";
        story.name = "Ann";
        story.publishTime = 1700000000L;
        List<Stories.User> stories = new ArrayList<>();
        stories.add(story);
        StoryListAdapter adapter = new StoryListAdapter(activity, stories);
        StoryListAdapter.StoryViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);

        holder.container.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FBStoryDetailActivity.class.getName(), started.getComponent().getClassName());
        FBStoryDetailActivity detail = Robolectric.buildActivity(FBStoryDetailActivity.class, started).setup().get();
        TextView shown = (TextView) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("story-42", shown.getText().toString());
    }
}
