/*
 * Loads one highlight reel using the "id" extra and shows its stories in a three-column grid.
 * onCreate applies the optional "title", finishes when the id is missing, and builds the adapter
 * before loadHighlights, because the success callback adds items to that adapter. While the
 * request runs, the loading view is shown. Each callback returns early if the activity is no
 * longer alive. Otherwise it hides the loading view and either appends the highlight's wrapped
 * items, or sets an empty view and shows a load-failed toast.
 */
package com.torlabex.instagram.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.torlabex.download.engine.parse.ins.model.HighlightsDetailResponse;
import com.torlabex.instagram.ui.adapter.InsPostsAdapter;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.lang.reflect.Type;
import java.util.ArrayList;

import guide.BaseGuideActivity;
import instagram.parse.InsRequest;
import res.Strings;
import toast.ToastUtils;

public class InsHighlightsStoryActivity extends BaseGuideActivity {

    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingContainer;
    private InsPostsAdapter adapter;

    private void initViews() {
        recyclerView = findViewById(res.Ids.recycler_view);
        loadingContainer = findViewById(res.Ids.loading_view);
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        // Starts empty; items arrive only through addItems in showStories.
        adapter = new InsPostsAdapter(this, new ArrayList(), InsPostsAdapter.InsDataType.STORY);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadHighlights(String id) {
        showLoading();
        InsRequest.loadHighlightsDetail(id, new InsRequest.RequestCallback<HighlightsDetailResponse>() {
            @Override
            public Type getResultType() {
                return HighlightsDetailResponse.class;
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                // Stops UI work for an activity that is finishing or destroyed, since the callback
                // may come after the user has left.
                if (!ThreadUtils.isActivityAlive(getContext())) {
                    return;
                }

                hideLoading();
                showEmptyView();
            }

            @Override
            public void onSuccess(String url, HighlightsDetailResponse response, String content) {
                if (!ThreadUtils.isActivityAlive(getContext())) {
                    return;
                }

                hideLoading();
                showStories(response);
            }
        });
    }

    private void showEmptyView() {
        // Set on failure so the still-empty grid has an empty view, shown together with the
        // load-failed toast.
        View emptyView = LayoutInflater.from(getContext()).inflate(res.Layouts.ins_empty_view, null);
        recyclerView.setEmptyView(emptyView);
        ToastUtils.makeText(Framework.getContext(), Strings.load_failed).show();
    }

    private void showStories(HighlightsDetailResponse response) {
        // The empty view is set before the null checks. A response without reels, highlight or
        // items still gets an empty view, but no toast.
        View emptyView = LayoutInflater.from(getContext()).inflate(res.Layouts.ins_empty_view, null);
        recyclerView.setEmptyView(emptyView);
        if (response.getReels() == null
                || response.getReels().getHighlight() == null
                || response.getReels().getHighlight().getItems() == null) {
            return;
        }
        // wrapper() turns the highlight into the list form the adapter takes; these items are
        // added to the adapter's list.
        adapter.addItems(response.getReels().getHighlight().wrapper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.Layouts.activity_ins_highlights_story);
        initViews();

        String title = getIntent().getStringExtra("title");
        // A missing or empty title keeps whatever title the base activity shows.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        String id = getIntent().getStringExtra("id");
        // Without an id there is nothing to request, so the screen closes before the adapter or
        // request is created.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }

        setupAdapter();
        loadHighlights(id);
    }
}
