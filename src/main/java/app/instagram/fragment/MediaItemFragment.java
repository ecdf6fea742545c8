/*
 * Displays one media item at full screen width. Non-video items get their poster loaded by Glide
 * into the image view, while videos play on demand in the video view. The item arrives through
 * newInstance under "args_item". From onCreateView to onDestroyView, each instance listens for the
 * local "com.torlabex.action.play.video" broadcast. Every listening fragment compares the
 * broadcast item with its own: the one that matches plays it, and the others stop theirs.
 */
package app.instagram.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.instagram.ui.view.InsVideoView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import res.Drawables;
import res.Ids;
import res.Layouts;

public class MediaItemFragment extends Fragment {
    private ImageView imageView;
    private InsVideoView videoView;
    private ProgressBar progressBar;
    private PlayVideoReceiver playReceiver;

    /**
     * True from onCreateView until onDestroyView, matching the life of the receiver registration.
     */
    private boolean registered;

    private InsItemWrapper currentWrapper() {
        // Re-read from the arguments on every call; this requires arguments to exist, as
        // newInstance ensures.
        return (InsItemWrapper) getArguments().getSerializable("args_item");
    }

    public static MediaItemFragment newInstance(InsItemWrapper itemWrapper) {
        MediaItemFragment fragment = new MediaItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_item", itemWrapper);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(Layouts.fragmentMediaItem, container, false);

        imageView = rootView.findViewById(Ids.imageView);
        videoView = rootView.findViewById(Ids.videoView);
        progressBar = rootView.findViewById(Ids.progressBar);

        playReceiver = new PlayVideoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torlabex.action.play.video");
        // Registered on the application context's LocalBroadcastManager, so onDestroyView must
        // unregister this same instance.
        LocalBroadcastManager.getInstance(Framework.getContext()).registerReceiver(playReceiver, filter);

        registered = true;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(Framework.getContext()).unregisterReceiver(playReceiver);
        playReceiver = null;
        registered = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() == null) {
            return;
        }

        InsItemWrapper itemWrapper = currentWrapper();
        if (itemWrapper == null) {
            return;
        }

        // Only the first media item is shown, so the list must not be empty.
        SourceInfo.MediaItem mediaItem = itemWrapper.mediaItemList.get(0);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        int screenWidth = ThreadUtils.getScreenWidth(getActivity());
        layoutParams.width = screenWidth;
        // Height is the screen width divided by mediaItem.radio; for example, 1080 with a radio of
        // 2 gives 540.
        layoutParams.height = (int) (layoutParams.width / mediaItem.radio);

        imageView.setLayoutParams(layoutParams);
        // Both views share one params object, so the image and the video occupy the same box.
        videoView.setLayoutParams(layoutParams);

        // Videos load nothing here; the video view is revealed only when playIfCurrent matches
        // this item.
        if (!itemWrapper.isVideo()) {
            videoView.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);

            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide carry on with its normal handling of the target;
                    // the listener only hides the progress bar.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            };
            Glide.with(getActivity())
                    .load(mediaItem.getPosterUrl())
                    .listener(requestListener)
                    .placeholder(Drawables.placeholder)
                    .into(imageView);
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * The video check uses the broadcast item, so a broadcast for a non-video item neither plays
     * nor stops anything. A matching item plays its first media item's play URL, and any other
     * video item stops this fragment's video.
     */
    public void playIfCurrent(InsItemWrapper itemWrapper) {
        InsItemWrapper currentWrapper = currentWrapper();
        if (currentWrapper == null) {
            return;
        }

        SourceInfo.MediaItem mediaItem = itemWrapper.mediaItemList.get(0);
        if (!mediaItem.isVideo()) {
            return;
        }

        if (currentWrapper.equals(itemWrapper)) {
            videoView.setVisibility(View.VISIBLE);
            videoView.play(mediaItem.getPlayUrl());
        } else {
            videoView.stop();
        }
    }

    /**
     * Inner, not static, so it can call playIfCurrent on its fragment.
     */
    class PlayVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            InsItemWrapper itemWrapper = (InsItemWrapper) intent.getSerializableExtra("item");
            // Broadcasts without an "item" extra are ignored.
            if (itemWrapper == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.torlabex.action.play.video".equals(action)) {
                playIfCurrent(itemWrapper);
            }
        }
    }
}
