/*
 * Supplies one StoryFragment per story model to a ViewPager and tells a listener when a page
 * becomes the primary one. ViewPager calls setPrimaryItem many times during layout and scrolling,
 * so currentPosition stops repeat reports for the same page. A fragment that is not ready yet is
 * reported on a later call.
 */
package app.adapter;

import story.StoryFragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torlabex.browser.stories.Stories;

import java.util.List;

public class StoryPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * -1 means no page has been reported yet, so the first ready page always triggers the
     * listener.
     */
    private int currentPosition = -1;

    private List<Stories.StoryResModel> stories;
    private OnStoryPageSelectedListener listener;

    public StoryPagerAdapter(FragmentManager fm, List<Stories.StoryResModel> stories, OnStoryPageSelectedListener listener) {
        super(fm);
        this.stories = stories;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return stories.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Return POSITION_NONE so that fragments are recreated on notifyDataSetChanged
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if (currentPosition == position) {
            return;
        }

        StoryFragment fragment = (StoryFragment) object;
        // currentPosition changes only after a report, so a page whose fragment is not ready keeps
        // being checked on each call until it is ready.
        if (null != this.listener && fragment.isReady()) {
            listener.onStoryPageSelected(stories.size() == 0 ? -1 : position, fragment);
            currentPosition = position;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment from the model; FragmentStatePagerAdapter destroys
        // off-screen fragments and keeps only their saved state.
        Stories.StoryResModel item = stories.get(position);
        return StoryFragment.newInstance(item);
    }

    public List<Stories.StoryResModel> getStories() {
        return stories;
    }

    public interface OnStoryPageSelectedListener {
        void onStoryPageSelected(int position, StoryFragment storyFragment);
    }
}
