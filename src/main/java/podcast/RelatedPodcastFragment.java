/*
 * Lists podcasts related to the one that is playing, through two chained requests. fetchSongItem
 * on the current ytVideoId gives relatedBrowseId. fetchPodcastGroups on that id gives groups, and
 * each group is rendered as a horizontal row of items or channels inside container. currentVideoId
 * records which video the latest load is for, and both callbacks compare against it so that
 * responses from superseded loads are dropped. When the config lacks music library support, the
 * empty state is shown and no request is made.
 */
package podcast;

import app.player.fragment.AbstractPlayerFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvalia.app.youtube.api.model.YTMPodcastDataGroup;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.podcast.ui.view.YTMPChannelsHView;
import com.galvalia.app.youtube.podcast.ui.view.YTMPItemsHView;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import res.IdRes;
import res.LayoutIds;

import java.util.List;

public class RelatedPodcastFragment extends AbstractPlayerFragment {

    /**
     * Holds the video id of the most recent load and is null before the first one. It is set
     * before the request goes out, so a repeated onInit for the same video does not start a second
     * load.
     */
    private String currentVideoId;

    private MusicStatusView statusView;
    private ViewGroup container;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The retry listener is attached before the support check, so the status view has it in
        // every state, including the empty one shown below.
        statusView.setOnRetryListener(this::retry);
        if (!Framework.getConfig().supportMusicLibrary()) {
            statusView.showEmpty();
            return;
        }
        onInit();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentRelatedPodcast, container, false);
    }

    @Override
    public void onInit() {
        // A current item that is not a podcast, or has no video id, leaves the content as it is.
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        // Reload only when another podcast than the last loaded one is playing
        if (item != null && item.isPodcast && !TextUtils.isEmpty(item.ytVideoId) && !item.ytVideoId.equals(currentVideoId)) {
            loadRelated();
        }
    }

    private void bindViews(View view) {
        statusView = view.findViewById(IdRes.statusView);
        container = view.findViewById(IdRes.container);
    }

    private void loadRelated() {
        // Because retry also reaches this method, the support check is repeated here rather than
        // relied on from onViewCreated.
        if (!Framework.getConfig().supportMusicLibrary()) {
            return;
        }

        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        // This path shows the empty state directly on the calling thread, unlike the callback
        // paths, which post to the UI thread.
        if (item == null || TextUtils.isEmpty(item.ytVideoId)) {
            statusView.showEmpty();
            return;
        }

        // Overwriting currentVideoId marks any request still in flight for an earlier video as
        // stale. The final copy keeps this request's id so it can be compared later.
        currentVideoId = item.ytVideoId;
        final String videoId = item.ytVideoId;
        showLoading();
        YTMRequest.fetchSongItem(item.ytVideoId, new YTReqListener<YTMSongItem>() {
            @Override
            public void onSuccess(YTMSongItem item) {
                // Example: a load for video A starts, then a load for video B starts before A's
                // song item returns. currentVideoId is now B, so A's response ends here.
                if (!videoId.equals(currentVideoId)) {
                    return;
                }
                // An empty relatedBrowseId is handled in loadRelatedByBrowseId, which shows the
                // empty state.
                loadRelatedByBrowseId(item.relatedBrowseId);
            }

            @Override
            public void onError(String msg, int code, String response) {
                showErrorOnMain();
            }
        });
    }

    private void loadRelatedByBrowseId(String browseId) {
        if (TextUtils.isEmpty(browseId)) {
            showEmptyOnMain();
            return;
        }

        // The id is captured again for the second asynchronous step. The comparison runs inside
        // the UI runnable, so it sees currentVideoId as it stands at render time.
        final String requestedVideoId = currentVideoId;
        YTMRequest.fetchPodcastGroups(browseId, new YTReqListener<List<YTMPodcastDataGroup>>() {
            @Override
            public void onSuccess(List<YTMPodcastDataGroup> items) {
                ThreadUtils.runOnUiThread(() -> {
                    if (TextUtils.equals(requestedVideoId, currentVideoId)) {
                        renderItems(items);
                    }
                });
            }

            @Override
            public void onError(String msg, int code, String response) {
                // A failure of the group fetch shows the empty state, whereas a failure of the
                // song item fetch shows the error state.
                showEmptyOnMain();
            }
        });
    }

    private void retry() {
        loadRelated();
    }

    private void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }

    private void showError() {
        if (statusView != null) {
            statusView.showError();
        }
    }

    private void showErrorOnMain() {
        ThreadUtils.runOnUiThread(this::showError);
    }

    private void showEmpty() {
        if (statusView != null) {
            statusView.showEmpty();
        }
    }

    private void showEmptyOnMain() {
        ThreadUtils.runOnUiThread(this::showEmpty);
    }

    private void renderItems(List<YTMPodcastDataGroup> items) {
        // Loading is dismissed before the result is checked, so both the empty outcome and the
        // rendered outcome end the spinner.
        hideLoading();
        // A null or empty group list counts as having no related podcasts.
        if (CollectionUtils.isEmpty(items)) {
            showEmptyOnMain();
            return;
        }

        renderGroups(items);
    }

    private void renderGroups(List<YTMPodcastDataGroup> items) {
        if (container == null || getContext() == null) {
            return;
        }

        // The previous rows are cleared so that a reload for a new video replaces the list instead
        // of appending to it.
        container.removeAllViews();
        for (YTMPodcastDataGroup group : items) {
            View view = createGroupView(group);
            if (view != null) {
                // Each row spans the container's width and wraps its own height.
                container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private View createGroupView(YTMPodcastDataGroup group) {
        View view = null;
        // Groups of any other type return null and are skipped by renderGroups.
        if (group.podcastType == YTMPodcastDataGroup.PodcastType.ITEM) {
            YTMPItemsHView ytmpItemsHView = new YTMPItemsHView(getContext());
            ytmpItemsHView.updateData(group);
            view = ytmpItemsHView;
        } else if (group.podcastType == YTMPodcastDataGroup.PodcastType.CHANNEL) {
            YTMPChannelsHView ytmpChannelsHView = new YTMPChannelsHView(getContext());
            ytmpChannelsHView.updateData(group);
            view = ytmpChannelsHView;
        }
        return view;
    }
}
