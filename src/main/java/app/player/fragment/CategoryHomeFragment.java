/*
 * Builds a category home screen. When its view is created it binds views, appends one group view
 * for each non-empty YTM category from YTStoreHelper, requests categories asynchronously and may
 * start a one-time search guide animation. Fetched categories are posted back and passed to a
 * CategoryListView, which is inflated from a ViewStub when the first result arrives, together with
 * an expand container whose visibility depends on isYtmEnabled. A local broadcast with the
 * category-changed action triggers a fresh request. Each resume sets the expand icon's visibility
 * and picks a greeting string.
 */
package app.player.fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMCategory;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.ui.LibMediaSearchActivity;
import com.galvalia.music.base.ui.view.CategoryListView;
import com.galvalia.music.base.ui.view.YTMCategoryGroupView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.SpotifyCategoryHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.BreatheView;

import java.util.List;

import app.base.LazyLoadFragment;

import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIdGroupG;
import app.resources.StringIds;

public class CategoryHomeFragment extends LazyLoadFragment {
    private ViewStub guideStub;
    private TextView greetingText;
    private ViewGroup categoryContainer;
    private View expandIcon;
    private BreatheView searchGuideView;
    private CategoryListView categoryListView;
    private ViewGroup expandContainer;
    private View expandButton;
    private View searchButton;
    private CategoryChangedReceiver categoryReceiver;

    /**
     * Refetches categories on every category-changed local broadcast; registration happens in
     * onCreate or onViewCreated and removal in onDestroyView.
     */
    private class CategoryChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestCategories();
        }
    }

    private void bindViews(View root) {
        guideStub = root.findViewById(ResourceIdGroupG.category_list_stub);
        greetingText = root.findViewById(ResourceIdGroupG.greeting_text);
        categoryContainer = root.findViewById(ResourceIdGroupG.category_container);
        // expandIcon and expandButton are bound to the same view id, so the click that toggles
        // also flips that one view's selected state.
        expandIcon = root.findViewById(ResourceIdGroupG.expand_button);
        searchGuideView = root.findViewById(ResourceIdGroupG.search_guide_view);
        expandButton = root.findViewById(ResourceIdGroupG.expand_button);
        searchButton = root.findViewById(ResourceIdGroupG.search_button);

        expandButton.setOnClickListener(v -> onExpandClick(v));
        searchButton.setOnClickListener(v -> onSearchClick(v));
    }

    private void addYtmCategoryViews() {
        // Categories are read synchronously from the store helper; a null or empty list adds
        // nothing.
        List list = YTStoreHelper.getYTMCategories();
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        for (Object item : list) {
            YTMCategory category = (YTMCategory) item;
            // Categories without items get no group view.
            if (CollectionUtils.isEmpty(category.categoryItems)) {
                continue;
            }
            YTMCategoryGroupView groupView = new YTMCategoryGroupView(getContext());
            groupView.updateData(category);
            // Each group spans the container width and sizes its height to its content, stacking
            // in list order.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            categoryContainer.addView(groupView, params);
        }
    }

    private void showSearchGuide(Context context) {
        // Shown at most once: the preference defaults to true and is set to false right after the
        // animation starts, so later views skip it.
        if (!SharePreferenceManager.showGuide("key_show_m_search_guide", true)) {
            return;
        }
        // Without search support the guide is skipped and the preference stays true, so the guide
        // can still appear if support is enabled later.
        if (!Framework.getConfig().supportYTMSearch()) {
            return;
        }

        searchGuideView.setVisibility(View.VISIBLE);
        // Pulses every 2000 with a core radius of 5, a transparent core and a halo up to 24 dp
        // wide in the guide colour.
        searchGuideView.setInterval(2000)
                .setCoreRadius(5.0f)
                .setDiffusMaxWidth(DensityUtils.dp2px(getContext(), 24.0f))
                .setDiffusColor(context.getResources().getColor(ColorRes.search_guide_diffuse))
                .setCoreColor(Color.TRANSPARENT)
                .onStart();
        SharePreferenceManager.markGuide("key_show_m_search_guide", false);
    }

    private void onExpandClick(View v) {
        toggleExpand();
    }

    private void onSearchClick(View v) {
        openSearch();
    }

    private void openSearch() {
        // Without search support the generic media search activity opens; with it, MusicUtils
        // handles search and a running guide animation is stopped.
        if (!Framework.getConfig().supportYTMSearch()) {
            Intent searchIntent = new Intent(getContext(), LibMediaSearchActivity.class);
            startActivity(searchIntent);
        } else {
            MusicUtils.openSearch(getContext());
            if (searchGuideView.isShown()) {
                searchGuideView.onStop();
            }
        }
    }

    private void toggleExpand() {
        // expandContainer stays null until the first categories arrive in applyCategories, so
        // clicks before then do nothing.
        if (expandIcon == null || expandContainer == null) {
            return;
        }
        // The selected state doubles as the expanded flag: selected shows the container,
        // unselected hides it.
        expandIcon.setSelected(!expandIcon.isSelected());
        expandContainer.setVisibility(expandIcon.isSelected() ? View.VISIBLE : View.GONE);
    }

    private void requestCategories() {
        // Errors are dropped silently; a success result is cast to List and handed to
        // ThreadUtils.post, which then runs applyCategories.
        SpotifyCategoryHelper.getCategoriesAsync(getContext(), new TApiListener() {
            private void applyOnMain(List list) {
                applyCategories(list);
            }

            public void onCategories(List list) {
                ThreadUtils.post(() -> applyOnMain(list));
            }

            @Override
            public void onError(String message, int code, String detail) {
            }

            @Override
            public void onSuccess(Object result) {
                onCategories((List) result);
            }
        });
    }

    private void applyCategories(List categories) {
        // The response can arrive after the activity or this view is gone; in either case the
        // views are left untouched.
        if (!ThreadUtils.isActivityAlive(getContext()) || getView() == null) {
            return;
        }

        // The category list is inflated lazily on first data
        if (guideStub != null && categoryListView == null) {
            // Making the stub visible inflates its layout, after which the list and expand
            // container can be found in the fragment view; the categoryListView null check limits
            // this to the first response.
            guideStub.setVisibility(View.VISIBLE);
            expandContainer = getView().findViewById(ResourceIdGroupG.expand_container);
            categoryListView = getView().findViewById(ResourceIdGroupG.category_list_view);
        }

        if (categoryListView != null && expandContainer != null) {
            categoryListView.updateData(categories);
            // When YTM is enabled the container starts collapsed and toggleExpand controls it;
            // otherwise it is always shown and onResume hides the expand icon.
            expandContainer.setVisibility(isYtmEnabled() ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isYtmEnabled() {
        // True only when the YTM API parameters are available and the config is not in fake
        // status.
        return YTMApiParams.get().isAvailable() && !Framework.getConfig().isFakeStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torlabex.action.category.changed");
        categoryReceiver = new CategoryChangedReceiver();
        // Registered here so broadcasts arrive from creation onward; onDestroyView unregisters and
        // clears the field so that a recreated view registers again in onViewCreated.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(categoryReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (categoryReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(categoryReceiver);
            categoryReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // INVISIBLE rather than GONE keeps the icon's space in the layout when YTM is off.
        expandIcon.setVisibility(isYtmEnabled() ? View.VISIBLE : View.INVISIBLE);
        // Each greeting is shown on about half of resumes: Math.random() returning 0.7 gives 1.4 >
        // 1 and picks greeting_text_1, while 0.3 gives 0.6 and picks greeting_text_2.
        int greetingRes = (Math.random() * 2.0d > 1.0d) ? StringIds.greeting_text_1 : StringIds.greeting_text_2;
        // Without search support the default greeting overrides the random pick.
        if (!Framework.getConfig().supportYTMSearch()) {
            greetingRes = StringIds.greeting_text_default;
        }
        greetingText.setText(greetingRes);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The field is null only after onDestroyView, so the first view reuses the receiver
        // registered in onCreate.
        if (categoryReceiver == null) {
            categoryReceiver = new CategoryChangedReceiver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(categoryReceiver,
                    new IntentFilter("com.torlabex.action.category.changed"));
        }
        if (YTMApiParams.get().isAvailable()) {
            addYtmCategoryViews();
        }
        // Categories are requested on every view creation, even when YTM groups were already added
        // above.
        requestCategories();
        showSearchGuide(getContext());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_category_home, container, false);
    }
}
