/*
 * Shows a user's stories in a three-column grid, with their highlights as a header above them.
 * loadStories fetches the stories. On success, handleResponse adds them to postsAdapter and only
 * then requests the highlights, whose tray becomes a StoryTrayView header through the
 * HeaderAdapterWrapper. An empty view is attached when either request fails or when no highlights
 * come back. The fragment listens for login events from onCreate to onDestroy and rebuilds the
 * list on each one.
 */
package app.instagram.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.HeaderAdapterWrapper;

import com.torlabex.download.engine.parse.ins.model.HighlightsResponse;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.parse.ins.model.StoryResponse;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.instagram.event.InsLoginEvent;
import com.torlabex.instagram.ui.adapter.InsPostsAdapter;
import com.torlabex.instagram.ui.view.InsEmptyView;
import com.torlabex.instagram.ui.view.StoryTrayView;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import instagram.R;
import instagram.parse.InsRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class StoryFragment extends BaseTabFragment {
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingView;

    private InsPostsAdapter postsAdapter;
    /**
     * Wraps postsAdapter so that a header view can sit above the story items; this wrapper is the
     * adapter the RecyclerView actually shows.
     */
    private HeaderAdapterWrapper concatAdapter;

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingView = view.findViewById(R.id.loading_view);
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates new adapters on every call, so calling it again discards the current stories and
     * header.
     */
    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        postsAdapter = new InsPostsAdapter(getActivity(), new ArrayList<>(), InsPostsAdapter.InsDataType.STORY);
        concatAdapter = new HeaderAdapterWrapper(postsAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(concatAdapter);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story, container, false);
    }

    private void loadStories() {
        showLoadingView();
        User user = (User) getArguments().getSerializable("user");
        // An empty string is sent as the second argument, because no paging cursor is kept here.
        InsRequest.requestStory(user.getUserId(), "", new InsRequest.RequestCallback<StoryResponse>() {
            @Override
            public Type getType() {
                return StoryResponse.class;
            }

            @Override
            public void onError(String tag, int statusCode, String reason) {
                // Skips UI work once the activity is gone; a failure here also means highlights
                // are never requested.
                if (!ThreadUtils.isActivityAlive(getContext())) return;

                SLogger.e("load story error, statusCode: " + statusCode + ", errorMsg: " + reason);
                hideLoadingView();

                // hasSetEmptyView keeps a second empty view from being attached.
                if (!recyclerView.hasSetEmptyView()) {
                    recyclerView.setEmptyView(new InsEmptyView(getContext()));
                }
            }

            @Override
            public void onSuccess(String tag, StoryResponse response, String responseStr) {
                if (!ThreadUtils.isActivityAlive(getContext())) return;

                hideLoadingView();
                handleResponse(response);
            }
        });
    }

    private void handleResponse(StoryResponse response) {
        List<InsItemWrapper> stories = response.wrapper();
        // A null or empty list adds nothing, but highlights are still loaded afterwards.
        if (stories != null && stories.size() > 0) {
            postsAdapter.addItems(stories);
        }

        loadHighlights(response);
    }

    // Highlights are shown as a header above the stories
    private void loadHighlights(StoryResponse response) {
        // Reads the same "user" argument as loadStories.
        User user = (User) getArguments().getSerializable("user");
        InsRequest.requestHighlights(user.getUserId(), new InsRequest.RequestCallback<HighlightsResponse>() {
            @Override
            public Type getType() {
                return HighlightsResponse.class;
            }

            @Override
            public void onError(String tag, int statusCode, String reason) {
                if (!ThreadUtils.isActivityAlive(getContext())) return;

                if (!recyclerView.hasSetEmptyView()) {
                    recyclerView.setEmptyView(new InsEmptyView(getContext()));
                }
            }

            @Override
            public void onSuccess(String tag, HighlightsResponse response, String responseStr) {
                if (!ThreadUtils.isActivityAlive(getContext())) return;

                // A non-empty tray becomes a single header view; an empty or missing tray falls
                // back to the empty view if none is set yet.
                if (response.getTray() != null && response.getTray().size() > 0) {
                    StoryTrayView storyTrayView = new StoryTrayView(getActivity(), response.getTray());
                    concatAdapter.addHeaderView(storyTrayView);
                } else if (!recyclerView.hasSetEmptyView()) {
                    recyclerView.setEmptyView(new InsEmptyView(getContext()));
                }
            }
        });
    }

    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so login events are received for the
        // fragment's whole lifetime rather than only the view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessageReceived(InsLoginEvent event) {
        // Fresh adapters clear the old stories and header before both requests run again.
        setupRecyclerView();
        loadStories();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupRecyclerView();
        loadStories();
    }
}
