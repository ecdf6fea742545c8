/*
 * Shows the channel categories as a vertical stack of category views. After the view is created, a
 * TaskExecutor task fetches the list from YTStoreHelper, then posts it to the UI thread, where one
 * YTChannelCategoryView per category is appended to the bound container. bindViews must run before
 * the load starts, because the UI-thread step writes into that container.
 */
package youtube.ui.fragment;

import app.base.LazyLoadFragment;
import resids.LayoutIds;
import app.resids.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvalia.app.youtube.api.model.ChannelCategory;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.app.youtube.ui.view.YTChannelCategoryView;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

public class ChannelCategoriesFragment extends LazyLoadFragment {
    private ViewGroup container;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.SV_CROSS_CATEGORY, container, false);
    }

    private void bindViews(View view) {
        container = view.findViewById(ViewIds.container);
    }

    private void addCategoryView(ChannelCategory category) {
        YTChannelCategoryView categoryView = new YTChannelCategoryView(getContext());
        categoryView.updateData(category);
        // Each view spans the container's width and sizes its own height, using LinearLayout
        // params that match a container stacking its children.
        container.addView(categoryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showCategories(List categories) {
        // Category views are added only when ThreadUtils.isNetworkAvailable returns true for the
        // context; otherwise the fetched list is dropped and the container stays empty.
        if (ThreadUtils.isNetworkAvailable(getContext())) {
            // The raw List is cast to ChannelCategory elements without a check, so an element of
            // any other type throws a ClassCastException here.
            for (ChannelCategory category : (List<ChannelCategory>) categories) {
                addCategoryView(category);
            }
        }
    }

    private void loadCategories() {
        // This runs on the executor thread, and the view work is posted to the UI thread because
        // views may only be changed there.
        List list = YTStoreHelper.getChannelCategories();
        ThreadUtils.runOnUiThread(() -> {
            showCategories(list);
        });
    }

    private void loadCategoriesAsync() {
        TaskExecutor.execute(() -> {
            loadCategories();
        }, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadCategoriesAsync();
    }
}
