/*
 * Builds a channel's feature page from the category list stored in the fragment arguments under
 * "data". A category flagged as feature videos fills the single feature-video view with its first
 * item and makes that view visible; the item is first tagged with the host activity's channel.
 * Every other category becomes a row view appended to the feature container. Views are bound
 * before the loop runs, since both branches write into them.
 */
package youtube.ui.fragment;

import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.base.LazyLoadFragment;

import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.api.model.YTChannelDetail;
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.ui.YTChannelDetailActivity;
import com.galvalia.app.youtube.ui.view.YTFeatureCategoryPlaylistView;
import com.galvalia.app.youtube.ui.view.YTFeatureCategoryVideoView;
import com.galvalia.app.youtube.ui.view.YTFeatureVideoView;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;

public class YTChannelFeatureFragment extends LazyLoadFragment {

    private ViewGroup featureContainer;
    private YTFeatureVideoView featureVideoView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds2.channelFeature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // An absent or empty list leaves the container empty and the feature view untouched.
        List<YTChannelDetail.FeatureCategory> categoryList = (List<YTChannelDetail.FeatureCategory>) getArguments().getSerializable("data");
        if (!CollectionUtils.isEmpty(categoryList)) {
            for (YTChannelDetail.FeatureCategory category : categoryList) {
                if (!category.isFeatureVideos) {
                    addCategory(category);
                } else {
                    // Expects at least one item in a feature-videos category. If several such
                    // categories arrive, the last one processed wins, because each overwrites the
                    // same view.
                    YTItem item = category.ytItemList.get(0);
                    item.channel = getChannel();
                    featureVideoView.updateData(item);
                    featureVideoView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindViews(View view) {
        featureContainer = view.findViewById(ViewIds.featureContainer);
        featureVideoView = view.findViewById(ViewIds.featureVideo);
    }

    private YTChannel getChannel() {
        YTChannelDetailActivity activity = (YTChannelDetailActivity) getActivity();
        return activity.getChannel();
    }

    /**
     * A category with both items and playlists yields only the playlist row, since the second
     * check overwrites categoryRow. A category with neither adds nothing.
     */
    private void addCategory(YTChannelDetail.FeatureCategory category) {
        LinearLayout categoryRow = null;
        if (!CollectionUtils.isEmpty(category.ytItemList)) {
            YTFeatureCategoryVideoView videoView = new YTFeatureCategoryVideoView(getContext());
            videoView.updateData(category);
            categoryRow = videoView;
        }

        if (!CollectionUtils.isEmpty(category.ytPlaylistList)) {
            YTFeatureCategoryPlaylistView playlistView = new YTFeatureCategoryPlaylistView(getContext());
            playlistView.updateData(category);
            categoryRow = playlistView;
        }

        if (categoryRow != null) {
            // Rows stretch to the container's width and take their own height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            featureContainer.addView(categoryRow, params);
        }
    }
}
