/*
 * Shows the current account's posts in a three-column grid, filled by a background load.
 * Subclasses supply the title, the adapter's item type and the loading of posts. onCreate binds
 * the views, sets the title and then sets up the list. The list starts with an empty adapter and
 * an empty view. loadPosts then runs on a worker thread, and its result is handed back to the UI
 * thread, where it is appended and the loading view is hidden.
 */
package app.instagram.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import guide.BaseGuideActivity;

import com.torlabex.download.engine.util.AccountHelper;
import com.torlabex.instagram.ui.adapter.InsPostsAdapter;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import res.Ids;
import res.Layouts;

public abstract class BasePostsActivity extends BaseGuideActivity {
    protected abstract String getTitleText();

    protected abstract InsPostsAdapter.InsDataType getItemType();

    /**
     * Called on a worker thread inside setUpList, so implementations must not touch views; userId
     * is whatever AccountHelper.getUserId returns.
     */
    protected abstract List loadPosts(String userId);

    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingView;
    private InsPostsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityPosts);

        bindViews();

        setTitleText(getTitleText());

        setUpList();
    }

    private void bindViews() {
        recyclerView = findViewById(Ids.recyclerView);
        loadingView = findViewById(Ids.loadingView);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void setUpList() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        // The adapter starts empty and only ever receives items through the single addItems call
        // after loading.
        adapter = new InsPostsAdapter(this, new ArrayList<>(), getItemType());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Inflated with no parent; RecyclerViewForEmpty shows it while the adapter has no items.
        View emptyView = LayoutInflater.from(getContext()).inflate(Layouts.emptyPostsView, null);
        recyclerView.setEmptyView(emptyView);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String userId = AccountHelper.getUserId();
                List posts = loadPosts(userId);
                // Adapter changes and visibility changes must happen on the UI thread, so the
                // result is posted back there.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addItems(posts);
                        hideLoadingView();
                    }
                });
            }
        }, true);
    }
}
