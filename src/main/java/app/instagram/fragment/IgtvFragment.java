/*
 * Shows one user's IGTV items in a three-column grid. The user comes from the "user" serializable
 * argument. onViewCreated binds the views, builds the adapter and requests the list through
 * InsRequest. On success the response's wrapped items are appended. On error an empty view is
 * installed and the error is logged. The fragment is on EventBus from onCreate to onDestroy, and a
 * login event rebuilds the adapter, when the view exists, and requests again.
 */
package app.instagram.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.torlabex.download.engine.parse.ins.model.HighlightsResponse;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.instagram.event.InsLoginEvent;
import com.torlabex.instagram.ui.adapter.InsPostsAdapter;
import com.torlabex.instagram.ui.view.InsEmptyView;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import instagram.parse.InsRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import res.Ids;
import res.Layouts;

public class IgtvFragment extends BaseTabFragment {
    private InsPostsAdapter adapter;
    private RecyclerViewForEmpty recyclerView;
    private ViewGroup loadingView;

    private void bindViews(View view) {
        recyclerView = view.findViewById(Ids.recyclerView);
        loadingView = view.findViewById(Ids.loadingView);
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void setUpRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        adapter = new InsPostsAdapter(getActivity(), new ArrayList<>(), InsPostsAdapter.InsDataType.IGTV);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadIgtv() {
        showLoadingView();
        // The "user" argument is required; without it user is null and the next line throws.
        User user = (User) getArguments().getSerializable("user");

        InsRequest.requestIgtv(user.getUserId(), new InsRequest.RequestCallback() {
            @Override
            public void onSuccess(String url, Object response, String rawJson) {
                // The cast holds only because getType below names HighlightsResponse as the type
                // to produce.
                handleResponse(url, (HighlightsResponse) response, rawJson);
            }

            @Override
            public Type getType() {
                return HighlightsResponse.class;
            }

            public void handleResponse(String url, HighlightsResponse resp, String rawJson) {
                // The response can arrive after the activity is gone; in that case no view is
                // touched.
                if (!ThreadUtils.isActivityAlive(getContext())) {
                    return;
                }

                hideLoadingView();
                showHighlights(resp);
            }

            @Override
            public void onError(String url, int errorCode, String errorMsg) {
                if (!ThreadUtils.isActivityAlive(getContext())) {
                    return;
                }
                // The empty view is installed only once, whichever of error or success comes
                // first.
                if (!recyclerView.hasSetEmptyView()) {
                    recyclerView.setEmptyView(new InsEmptyView(getContext()));
                }
                hideLoadingView();
                SLogger.e("load IGTV error, statusCode: " + errorCode + ", errorMsg: " + errorMsg);
            }
        });
    }


    private void showHighlights(HighlightsResponse resp) {
        if (recyclerView == null) {
            return;
        }

        // Installed before items are added, so a response with no items shows the empty view.
        if (!recyclerView.hasSetEmptyView()) {
            recyclerView.setEmptyView(new InsEmptyView(getContext()));
        }
        List<InsItemWrapper> itemList = resp.wrapper();
        // A null or empty list leaves the adapter as it was.
        if (itemList != null && itemList.size() > 0) {
            adapter.addItems(itemList);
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
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessageReceived(InsLoginEvent event) {
        if (recyclerView != null) {
            setUpRecyclerView();
        }
        loadIgtv();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(Layouts.fragmentIgtv, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setUpRecyclerView();
        loadIgtv();
    }
}
