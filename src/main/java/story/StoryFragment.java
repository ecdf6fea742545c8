package story;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.torlabex.browser.stories.Stories;

/**
 * One page of the story pager: the story's picture, or its thumbnail for a video.
 */
public class StoryFragment extends Fragment {
    private static final String KEY_STORY = "story";

    public static StoryFragment newInstance(Stories.StoryResModel story) {
        StoryFragment fragment = new StoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_STORY, story);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        Stories.StoryResModel story = (Stories.StoryResModel) requireArguments().getSerializable(KEY_STORY);
        String url = story.isVideo || TextUtils.isEmpty(story.url) ? story.thumbnailUrl : story.url;
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(imageView);
        }
        return imageView;
    }

    /** Whether the page's view has been made, so the pager may report it as selected. */
    public boolean isReady() {
        return getView() != null;
    }
}
