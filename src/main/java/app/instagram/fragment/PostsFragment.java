/*
 * Shows a user's posts in a three-column grid and pages through them with the next_max_id cursor
 * from each feed response. loadPosts sends a request for the user in the "user" argument, and its
 * callback hands the result to handlePostsResponse. That method appends the items, stores the
 * cursor and sets isLoadBlocked. Later pages are requested from three places: the scroll listener
 * near the end of the list, the first response itself when more is available, and the
 * position-changed broadcast. A login event resets the cursor and adapter and starts again from
 * the first page.
 */
package app.instagram.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torlabex.download.engine.parse.ins.model.FeedResponse;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.instagram.event.InsLoginEvent;
import com.torlabex.instagram.ui.adapter.InsPostsAdapter;
import com.torlabex.instagram.ui.view.InsEmptyView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import instagram.R;
import instagram.parse.InsRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class PostsFragment extends BaseTabFragment {
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingView;
    /**
     * Cursor for the next page; null asks for the first page, and it is reset to null on login.
     */
    private String nextMaxId;
    /**
     * True while a follow-up page is loading, or once the feed reports no more items; it stops the
     * scroll listener and the broadcast from starting overlapping loads.
     */
    private boolean isLoadBlocked = false;

    private InsPostsAdapter adapter;
    private PositionReceiver positionReceiver;

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingView = view.findViewById(R.id.loading_view);
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        adapter = new InsPostsAdapter(getActivity(), new ArrayList<>(), InsPostsAdapter.InsDataType.POSTS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Loads the next page once the user scrolls within 9 items of the end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load. Example: with 30 items and the last
                // visible item at position 21, 30 <= 21 + 9, so the next page is requested.
                if (dy > 0) {
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (!isLoadBlocked && totalItemCount <= (lastVisibleItemPosition + 9)) {
                        loadPosts(false);
                    }
                }
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts, container, false);
    }

    private void loadPosts(final boolean firstRequest) {
        // The first request shows the loading view instead of setting isLoadBlocked; follow-up
        // pages set the flag so no second load starts before this one ends.
        if (firstRequest) {
            showLoadingView();
        } else {
            isLoadBlocked = true;
        }

        // Needs a User stored under "user" in the fragment arguments.
        User user = (User) getArguments().getSerializable("user");
        InsRequest.requestFeed(user.getUserId(), nextMaxId, new InsRequest.RequestCallback<FeedResponse>() {
            @Override
            public Type getType() {
                return FeedResponse.class;
            }

            @Override
            public void onError(String tag, int statusCode, String reason) {
                // The reply may arrive after the activity is gone, and in that case the UI is left
                // untouched.
                if (!ThreadUtils.isActivityAlive(getContext())) return;

                hideLoadingView();
                showEmptyViewAndUnblock(firstRequest);
            }

            @Override
            public void onSuccess(String tag, FeedResponse response, String responseStr) {
                if (!ThreadUtils.isActivityAlive(getContext())) return;

                hideLoadingView();
                handlePostsResponse(response, firstRequest);
            }
        });

        SLogger.d("Request posts data");
    }

    private void showEmptyViewAndUnblock(boolean firstRequest) {
        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(new InsEmptyView(getContext()));
        }

        // Clearing the flag lets a later scroll or broadcast try the failed page again.
        isLoadBlocked = false;
    }

    private void handlePostsResponse(FeedResponse response, boolean firstRequest) {
        // The empty view is attached only once, on whichever reply comes first.
        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(new InsEmptyView(getContext()));
        }

        this.nextMaxId = response.getNext_max_id();

        if (response.getItems() != null) {
            adapter.addItems(response.wrapper());
        }

        // When more_available is false the flag stays set, so no further pages are requested.
        isLoadBlocked = !response.getMore_available();
        // After the first page, the second page is fetched right away without waiting for a
        // scroll.
        if (response.getMore_available() && firstRequest) {
            loadPosts(false);
        }

        // Only follow-up pages send the load-more-complete broadcast, so whoever asked through
        // shouldLoadMore learns when its page has been added.
        if (!firstRequest) {
            Intent intent = new Intent();
            intent.setAction("com.okecret.action.feeds.load.more.complete");
            LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
        }
    }

    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistered here because onViewCreated registers a new receiver each time the view is
        // created.
        if (positionReceiver != null) {
            LocalBroadcastManager.getInstance(Framework.getContext()).unregisterReceiver(positionReceiver);
            positionReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessageReceived(InsLoginEvent event) {
        nextMaxId = null;
        // A fresh adapter drops the previous session's posts before the first page is requested
        // again.
        adapter = new InsPostsAdapter(getActivity(), new ArrayList<>(), InsPostsAdapter.InsDataType.POSTS);
        recyclerView.setAdapter(adapter);
        loadPosts(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupRecyclerView();
        loadPosts(true);
        EventBus.getDefault().register(this);

        positionReceiver = new PositionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.okecret.action.feeds.position.changed");
        LocalBroadcastManager.getInstance(Framework.getContext()).registerReceiver(positionReceiver, intentFilter);
    }

    /**
     * Handles the position-changed broadcast. A newPosition of 0 or more scrolls the grid to that
     * position, and shouldLoadMore requests the next page unless a load is already running or the
     * feed is exhausted.
     */
    class PositionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int newPosition = intent.getIntExtra("newPosition", -1);
            if (newPosition > -1) {
                recyclerView.scrollToPosition(newPosition);
            }

            boolean shouldLoadMore = intent.getBooleanExtra("shouldLoadMore", false);
            if (shouldLoadMore && !isLoadBlocked) {
                loadPosts(false);
            }
        }
    }
}
