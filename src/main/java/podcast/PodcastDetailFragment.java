/*
 * Shows details of the podcast episode that is playing, through two chained requests.
 * fetchSongItem on the current item's ytVideoId yields podcastDetailBrowseId. fetchPodcastItem on
 * that id yields the episode, which is patched with the current item's video id and poster and
 * then drawn by showChannel on the UI thread. The status view stays in its loading state until
 * showChannel dismisses it or either onError switches it to the error state. If nothing is
 * playing, no views are bound and no request is made.
 */
package podcast;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.bumptech.glide.Glide;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.dalmelia.lib.uitls.ThreadUtils;

import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;

import app.base.LazyLoadFragment;

public class PodcastDetailFragment extends LazyLoadFragment {

    private TextView infoText;
    private TextView titleText;
    private ImageView artworkView;
    private TextView channelTitleView;
    private TextView descriptionView;

    private MusicStatusView statusView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returning here leaves every view field null, which is why the later callbacks and
        // showChannel check statusView before using it.
        if (MediaPlayer.getInstance().getCurrentItem() == null) {
            return;
        }

        bindViews(view);
        statusView.showLoading();
        YTMRequest.fetchSongItem(MediaPlayer.getInstance().getCurrentItem().ytVideoId, new YTReqListener<YTMSongItem>() {
            @Override
            public void onSuccess(YTMSongItem item) {
                // A song item without a detail browse id goes through the same error path, so the
                // status view leaves its loading state instead of spinning forever.
                if (TextUtils.isEmpty(item.podcastDetailBrowseId)) {
                    onError("", -1, "cannot find detail browse id");
                    return;
                }
                // The second request starts from the first request's callback thread; only the
                // final rendering is moved to the UI thread.
                loadChannel(item.podcastDetailBrowseId);
            }

            @Override
            public void onError(String msg, int code, String response) {
                ThreadUtils.runOnUiThread(() -> {
                    if (statusView != null) {
                        statusView.showError();
                    }
                });
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentPodcastDetail, container, false);
    }

    private void bindViews(View view) {
        infoText = view.findViewById(IdRes.infoText);
        titleText = view.findViewById(IdRes.titleText);
        artworkView = view.findViewById(IdRes.artworkView);
        channelTitleView = view.findViewById(IdRes.channelTitleText);
        descriptionView = view.findViewById(IdRes.descriptionText);
        statusView = view.findViewById(IdRes.statusView);
    }

    private void loadChannel(String channelBrowseId) {
        YTMRequest.fetchPodcastItem(channelBrowseId, new YTReqListener<YTMPItem>() {
            @Override
            public void onSuccess(YTMPItem item) {
                // The current item is read again when the response arrives. If playback has
                // stopped by then, the result is dropped and nothing is rendered.
                MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
                if (currentItem == null) {
                    return;
                }

                item.ytVideoId = currentItem.ytVideoId;
                if (item.ytmPodcastChannel != null) {
                    // The channel artwork is replaced with the player's poster, so the image
                    // loaded in showChannel is the poster of the playing item, not the artwork
                    // from the response.
                    item.ytmPodcastChannel.artwork = currentItem.poster;
                }

                ThreadUtils.runOnUiThread(() -> showChannel(item));
            }

            @Override
            public void onError(String msg, int code, String response) {
                ThreadUtils.runOnUiThread(() -> {
                    if (statusView != null) {
                        statusView.showError();
                    }
                });
            }
        });
    }

    private void showChannel(YTMPItem item) {
        // The callback can arrive after the view was never bound or after the fragment has
        // detached, in which case getContext() is null and Glide could not be started. Either case
        // skips rendering.
        if (statusView == null || getContext() == null) {
            return;
        }

        statusView.dismissLoading();
        infoText.setText(item.info);
        titleText.setText(item.title);

        descriptionView.setText(item.getDescription());
        if (item.ytmPodcastChannel != null) {
            channelTitleView.setText(item.ytmPodcastChannel.title);
            // An empty artwork string skips the Glide load, so artworkView keeps whatever the
            // layout gave it.
            if (!TextUtils.isEmpty(item.ytmPodcastChannel.artwork)) {
                Glide.with(getContext()).load(item.ytmPodcastChannel.artwork).placeholder(DrawableIds.defaultArtwork).into(artworkView);
            }
        }
    }
}
