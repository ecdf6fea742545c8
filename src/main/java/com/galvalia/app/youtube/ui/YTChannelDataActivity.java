/*
 * Shows a channel's featured categories as a vertical stack of views. onCreate binds the views,
 * reads the channel and calls loadCategories. That method shows the status view's loading state
 * and requests data by channel ID. On success it switches to the UI thread, appends one view per
 * category to the container, then dismisses the loading state. On failure the status view shows
 * its error state, and its retry listener runs the same load again.
 */
package com.galvalia.app.youtube.ui;

import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;

import guide.BaseGuideActivity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.api.model.YTChannelDetail;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.music.ui.view.YTStatusView;
import com.galvalia.app.youtube.ui.view.YTFeatureCategoryPlaylistView;
import com.galvalia.app.youtube.ui.view.YTFeatureCategoryVideoView;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import toast.ToastUtils;

import java.util.List;

public class YTChannelDataActivity extends BaseGuideActivity {

    private ViewGroup container;
    private YTStatusView statusView;

    private YTChannel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.channelData);
        initViews();

        // This screen reads the extra "channel", as the other channel screens do. When it is missing, a toast is shown and the
        // screen closes.
        channel = (YTChannel) getIntent().getSerializableExtra("channel");
        if (channel == null) {
            ToastUtils.makeText(Framework.getContext(), StringRes.missingChannel).show();
            finish();
            return;
        }

        setTitle(channel.title);

        // Retry goes through reload, which repeats loadCategories.
        statusView.setOnRetryListener(() -> reload());
        loadCategories();
    }

    private void initViews() {
        container = findViewById(ViewIds.container);
        statusView = findViewById(ViewIds.statusView);
    }

    private void showLoading() {
        statusView.showLoading();
    }

    private void hideLoading() {
        statusView.dismissLoading();
    }

    private void reload() {
        loadCategories();
    }

    private void loadCategories() {
        showLoading();
        YTDataHelper.getChannelData(channel.channelId, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                // The result is passed on as a raw List. The cast to FeatureCategory elements
                // happens in renderCategories.
                dispatchCategories((List) data);
            }

            @Override
            public void onError(String msg, int code, String errorCode) {
                // Switches to the UI thread before touching the status view.
                ThreadUtils.runOnUiThread(() -> {
                    if (statusView != null) {
                        statusView.showError();
                    }
                });
            }
        });
    }

    private void dispatchCategories(List categories) {
        ThreadUtils.runOnUiThread(() -> {
            renderCategories(categories);
        });
    }

    private void renderCategories(List categories) {
        // A null or empty list adds no views but still dismisses the loading state.
        if (!CollectionUtils.isEmpty(categories)) {
            for (YTChannelDetail.FeatureCategory category : (List<YTChannelDetail.FeatureCategory>) categories) {
                addCategoryView(category);
            }
        }

        hideLoading();
    }

    /**
     * The view type depends on which list the category carries. When both lists are non-empty, the
     * playlist view is built second and replaces the video view in categoryView, so only the
     * playlist view is added. When both are empty, nothing is added.
     */
    private void addCategoryView(YTChannelDetail.FeatureCategory category) {
        LinearLayout categoryView = null;

        if (!CollectionUtils.isEmpty(category.ytItemList)) {
            YTFeatureCategoryVideoView videoView = new YTFeatureCategoryVideoView(getContext());
            categoryView = videoView;
            videoView.updateData(category);
        }
        if (!CollectionUtils.isEmpty(category.ytPlaylistList)) {
            YTFeatureCategoryPlaylistView playlistView = new YTFeatureCategoryPlaylistView(getContext());
            categoryView = playlistView;
            playlistView.updateData(category);
        }

        if (categoryView != null) {
            // Each category view spans the container's width and wraps its content's height.
            container.addView(categoryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
