/*
 * Shows the podcast channel list. On view creation it finds the RecyclerView, gives it a vertical
 * layout and an adapter filled from the stored podcast list, and then requests a fresh list. When
 * the request succeeds, the result is saved back to the store. Then, on the UI thread and only
 * while the activity is alive, the result replaces the adapter's data.
 */
package podcast;

import adapters.PodcastListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.dalmelia.lib.uitls.ThreadUtils;

import res.IdRes;
import res.LayoutIds;

import java.util.List;

import app.base.LazyLoadFragment;

public class PodcastChannelListFragment extends LazyLoadFragment {

    private RecyclerView recyclerView;

    private PodcastListAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindRecycler must run before setupList, which uses recyclerView. Both must run before
        // the request, because the success callback writes into adapter.
        bindRecycler(view);
        setupList();

        YTMRequest.fetchPodcastList(new YTReqListener<List>() {
            @Override
            public void onSuccess(List channels) {
                // The save happens on the callback's thread before the UI hop, so the store gets
                // the new list even when the activity is gone and the adapter is not touched.
                YTStoreHelper.savePodcastList(channels);
                ThreadUtils.runOnUiThread(() -> {
                    if (ThreadUtils.isActivityAlive(getContext())) {
                        adapter.setData(channels);
                    }
                });
            }

            @Override
            public void onError(String msg, int code, String response) {

            }
        });
    }

    private void bindRecycler(View view) {
        recyclerView = view.findViewById(IdRes.recyclerView);
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Seeding the adapter from the store lets channels saved by an earlier fetch show before
        // the network response arrives.
        adapter = new PodcastListAdapter(getContext(), YTStoreHelper.getPodcastList());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentPodcastChannelList, container, false);
    }
}
