package listfragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.elrelor.R;

import java.util.List;

import app.base.LazyLoadFragment;
import common.ToolbarActions;
import listadapter.ItemAdapterBase;

/**
 * A list page with an optional header and empty view, loaded in the background and reloaded when
 * its watched URIs change. Selecting items shows the page's actions.
 */
public abstract class BaseListFragment<VH extends RecyclerView.ViewHolder, T> extends LazyLoadFragment {
    protected ItemAdapterBase<VH, T> adapter;
    /** An extra selection (with getQueryArgs) and a name filter for loadData. */
    protected String uriFilter;
    protected String nameFilter;
    /** The folder shown (-1: the top level) and the folder export writes to. */
    protected long parentId = -1;
    protected String exportPathId;

    private RecyclerView recyclerView;
    private View emptyView;
    private PopupWindow actionPopup;
    private final Runnable reloadTask = this::reloadData;

    protected abstract ItemAdapterBase createAdapter();

    protected abstract List loadData(Bundle savedInstanceState);

    protected abstract ToolbarActions.ToolbarAction[] getActionItems();

    protected abstract View createEmptyView();

    protected abstract View createHeaderView();

    protected abstract Uri[] getPermissionUris();

    protected void onSelectionChanged(int position, boolean selected) {
    }

    protected void onSelectionCleared() {
    }

    public void onItemOpened(int position) {
    }

    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    protected String[] getQueryArgs() {
        return null;
    }

    protected int getMediaType() {
        return -1;
    }

    @Override
    public boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        adapter.setOnItemClickListener((position, item) -> onItemOpened(position));
        adapter.setOnSelectionListener(this::onAdapterSelection);
        View header = createHeaderView();
        if (header != null && layoutManager instanceof GridLayoutManager) {
            // In a grid the header row takes the whole width, not one cell.
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? grid.getSpanCount() : 1;
                }
            });
        }
        recyclerView.setAdapter(header == null ? adapter : new ConcatAdapter(new HeaderAdapter(header), adapter));
        emptyView = createEmptyView();
        if (emptyView != null) {
            ((FrameLayout) view.findViewById(R.id.empty_container)).addView(emptyView);
        }
        ListenerRegistry.getInstance().register(requireContext(), reloadTask, 50, getPermissionUris());
        reloadData();
    }

    @Override
    public void onDestroyView() {
        ListenerRegistry.getInstance().unregister(requireContext(), reloadTask);
        dismissActions();
        super.onDestroyView();
    }

    public void reloadData() {
        Bundle args = getArguments();
        TaskExecutor.execute(() -> {
            List data = loadData(args);
            ThreadUtils.runOnUiThread(() -> showData(data));
        });
    }

    @SuppressWarnings("unchecked")
    private void showData(List data) {
        if (isFragmentGone() || adapter == null) {
            return;
        }
        adapter.setItems(data);
        dismissActions();
        onSelectionCleared();
        View container = getView() == null ? null : getView().findViewById(R.id.empty_container);
        if (container != null) {
            container.setVisibility(emptyView != null && data.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void selectItem(int position, boolean selected) {
        adapter.setSelected(position, selected);
    }

    private void onAdapterSelection(int position, boolean selected) {
        if (adapter.getSelectedCount() == 0) {
            dismissActions();
            onSelectionCleared();
            return;
        }
        if (actionPopup == null && getActivity() != null) {
            actionPopup = ToolbarActions.showPopup(getActivity(), getActionItems());
        }
        onSelectionChanged(position, selected);
    }

    private void dismissActions() {
        if (actionPopup != null) {
            actionPopup.dismiss();
            actionPopup = null;
        }
    }

    private static class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final View header;

        HeaderAdapter(View header) {
            this.header = header;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }
}
