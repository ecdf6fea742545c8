/*
 * Searches local music in the database for the host's query and lists the matches in a
 * RecyclerView with an empty-state view. reload starts a background task that builds the SQL
 * filter and queries MusicDbHelper. That task then posts the result list back to the UI thread for
 * display. reload does nothing until the adapter exists, so the first search runs from
 * onViewCreated once the adapter is set.
 */
package search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringIds;
import app.ui.adapter.SongListAdapter;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

public class LocalSongSearchFragment extends BaseSearchFragment {
    private RecyclerViewForEmpty recyclerView;
    SongListAdapter adapter;

    private void bindViews(View contentView) {
        recyclerView = contentView.findViewById(p3.ViewIds.recyclerView);
    }

    private List querySongs(String query) {
        // quotes are doubled so the keyword stays inside the SQL string literal
        String keyword = query.toLowerCase().replace("'", "''");
        String whereClause = "lower(title) like '%" + keyword + "%' OR ";
        whereClause += "lower(track) like '%" + keyword + "%' OR ";
        whereClause += "lower(singer) like '%" + keyword + "%'";
        // For example, the query "Bob's" gives the keyword bob''s and the clause (lower(title)
        // like '%bob''s%' OR lower(track) like '%bob''s%' OR lower(singer) like '%bob''s%') AND
        // media_type=0 AND file_path is not null.
        whereClause = "(" + whereClause + ") AND media_type=0";
        whereClause += " AND file_path is not null";
        return MusicDbHelper.getMusicItems(getContext(), whereClause, null);
    }

    private void showResults(List items) {
        // Results can arrive after the view or the activity is gone; in both cases they are
        // dropped.
        if (recyclerView == null) return;
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        if (CollectionUtils.isEmpty(items)) {
            // Reuses an existing empty view and inflates one only if none is set; it is attached
            // to the list only once.
            View emptyView = recyclerView.getEmptyView();
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(res.LayoutIds.searchEmptyView, null);
            }
            ((TextView) emptyView.findViewById(p3.ViewIds.emptyTextView)).setText(this.getString(StringIds.searchEmptyTip, queryFromHost()));
            if (!this.recyclerView.hasSetEmptyView()) {
                this.recyclerView.setEmptyView(emptyView);
            }
        }

        // Also runs for an empty list, so earlier matches are cleared.
        this.adapter.replaceItems(items);
    }

    private void loadResults(String query) {
        // Runs on the executor thread; only showResults touches views.
        List items = querySongs(query);
        ThreadUtils.runOnUiThread(() -> showResults(items));
    }

    private void startLoad(String query) {
        TaskExecutor.execute(() -> loadResults(query), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // Detaches the adapter explicitly when the fragment is destroyed.
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new SongListAdapter(getContext(), new ArrayList());
        recyclerView.setAdapter(adapter);

        // The adapter is set by now, so this reload actually starts the first search.
        this.reload();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(res.LayoutIds.localSearchFragment, container, false);
    }

    @Override
    public void reload() {
        if (this.adapter == null) return;
        // Loads with the host's current query rather than the stored query field.
        startLoad(queryFromHost());
    }
}
