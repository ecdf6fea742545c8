/*
 * Shows the detail screen for the category item passed in the launching intent under
 * "categoryItem". onCreate checks the extra, binds views, sets the title and starts
 * loadCategoryData. That method puts the status view into its loading state and calls
 * YTMRequest.fetchCategory. The listener then moves back to the UI thread through ThreadUtils and
 * either appends one child view per returned group to contentContainer and dismisses loading, or
 * switches the status view to its error state. The status view's retry listener goes back through
 * the same load path with the same item.
 */
package com.galvalia.music.base.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.ViewIds;

import com.galvalia.app.youtube.api.model.YTMCategory;
import com.galvalia.app.youtube.api.model.YTMCategoryDataGroup;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.ui.view.MusicStatusView;
import com.galvalia.music.base.ui.view.YTMCategoryDataGroupView;
import com.galvalia.music.base.ui.view.YTMCategoryMusicVideoView;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class YTMCategoryDetailActivity extends ToolbarBaseActivity {
    private MusicStatusView statusView;
    private ViewGroup contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ytmCategoryDetail);
        // Without the category item there is nothing to request, so the activity closes before
        // views are bound or any request starts.
        YTMCategory.YTMCategoryItem categoryItem = (YTMCategory.YTMCategoryItem) getIntent().getSerializableExtra("categoryItem");
        if (categoryItem == null) {
            finish();
            return;
        }
        // initViews has to run before the retry listener is set and before loading begins, because
        // both use statusView.
        initViews();
        setTitleText(categoryItem.name);
        statusView.setOnRetryListener(() -> loadCategory(categoryItem));
        loadCategoryData(categoryItem);
    }

    // region 数据加载
    private void loadCategoryData(YTMCategory.YTMCategoryItem categoryItem) {
        showLoading();
        YTMRequest.fetchCategory(categoryItem.browseId, categoryItem.params, new YTReqListener() {
            @Override
            public void onSuccess(Object data) {
                // Views are only touched inside ThreadUtils.runOnUiThread, so the success and
                // error paths both post their work there instead of running it on the callback's
                // thread.
                deliverResult((List) data);
            }

            @Override
            public void onError(String message, int errorCode, String errorReason) {
                ThreadUtils.runOnUiThread(() -> showErrorState());
            }

            public void deliverResult(List data) {
                ThreadUtils.runOnUiThread(() -> handleSuccess(data));
            }

            private void handleSuccess(List data) {
                addGroupViews(data);
            }

            private void showErrorState() {
                if (statusView != null) {
                    statusView.showError();
                }
            }
        });
    }

    private void loadCategory(YTMCategory.YTMCategoryItem categoryItem) {
        loadCategoryData(categoryItem);
    }
    // endregion

    // region 视图
    private void initViews() {
        contentContainer = findViewById(ViewIds.contentLayout);
        statusView = findViewById(ViewIds.musicStatusView);
    }

    private void addGroupViews(List data) {
        // The result is cast to a list of YTMCategoryDataGroup, and each group becomes one
        // full-width, wrap-content child in list order. An empty list adds nothing and still
        // dismisses loading.
        for (YTMCategoryDataGroup group : (List<YTMCategoryDataGroup>) data) {
            View groupView = createGroupView(group);
            contentContainer.addView(groupView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        hideLoading();
    }

    private View createGroupView(YTMCategoryDataGroup group) {
        // Groups whose itemType is VIDEO get the music-video view, and every other type falls back
        // to the generic group view. Both are filled through updateData before being returned.
        if (group.itemType == YTMItem.YTMItemType.VIDEO) {
            YTMCategoryMusicVideoView view = new YTMCategoryMusicVideoView(this);
            view.updateData(group);
            return view;
        } else {
            YTMCategoryDataGroupView groupView = new YTMCategoryDataGroupView(getContext());
            groupView.updateData(group);
            return groupView;
        }
    }
    // endregion

    // region 加载状态
    private void showLoading() {
        statusView.showLoading();
    }

    private void hideLoading() {
        if (statusView != null) {
            statusView.dismissLoading();
        }
    }
    // endregion
}
