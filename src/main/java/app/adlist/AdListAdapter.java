package app.adlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.admob.AdConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of data rows with an ad row after every getAdInterval() data rows, where the provider
 * has an ad for that slot. Subclasses create and bind the data rows.
 */
public abstract class AdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_AD = -100;

    protected final Context mContext;
    private final List mDataList;
    private final int mAdUnitKey;
    private AdProvider mAdProvider;
    /** For each shown row: the data index, or -(slot + 1) for an ad row. */
    private final List<Integer> mRows = new ArrayList<>();

    public AdListAdapter(Context context, List dataList, int adUnitKey) {
        mContext = context;
        mDataList = dataList == null ? new ArrayList() : dataList;
        mAdUnitKey = adUnitKey;
        buildRows();
    }

    public abstract int getAdInterval();

    public abstract AdProvider createAdProvider();

    public abstract int getDataItemViewType(int position);

    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, ListItem data, int position);

    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    public AdConstants.AdUnit getAdUnit() {
        return AdConstants.AdUnit.valueOf(mAdUnitKey);
    }

    public List getDataList() {
        return mDataList;
    }

    /** The data row shown at the list position, or null at an ad row. */
    public ListItem getDataItem(int position) {
        int row = mRows.get(position);
        return row < 0 ? null : (ListItem) mDataList.get(row);
    }

    public void resetItems(List items) {
        mDataList.clear();
        appendItems(items);
    }

    public void appendItems(List items) {
        if (items != null) {
            mDataList.addAll(items);
        }
        buildRows();
        notifyDataSetChanged();
    }

    private void buildRows() {
        mRows.clear();
        int interval = getAdInterval();
        for (int i = 0; i < mDataList.size(); i++) {
            if (interval > 0 && i > 0 && i % interval == 0) {
                int slot = i / interval - 1;
                if (getAdProvider().getAdView(slot) != null) {
                    mRows.add(-(slot + 1));
                }
            }
            mRows.add(i);
        }
    }

    private AdProvider getAdProvider() {
        if (mAdProvider == null) {
            mAdProvider = createAdProvider();
        }
        return mAdProvider;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position) < 0 ? TYPE_AD : getDataItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            FrameLayout container = new FrameLayout(mContext);
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(container) {
            };
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int row = mRows.get(position);
        if (row < 0) {
            ViewGroup container = (ViewGroup) holder.itemView;
            container.removeAllViews();
            View adView = getAdProvider().getAdView(-row - 1);
            if (adView != null) {
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                container.addView(adView);
            }
            return;
        }
        onBindDataViewHolder(holder, (ListItem) mDataList.get(row), position);
    }
}
