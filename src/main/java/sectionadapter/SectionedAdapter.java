package sectionadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import sectionholder.SectionViewHolder;

/**
 * A list made of sections, each an optional header, its items and an optional footer.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter<SectionViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_ITEM = 3;

    protected final Context context;

    public SectionedAdapter(Context context) {
        this.context = context;
    }

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract int getHeaderLayoutId(int viewType);

    public abstract int getFooterLayoutId(int viewType);

    public abstract int getItemLayoutId(int viewType);

    public abstract boolean hasHeader(int section);

    public abstract boolean hasFooter(int section);

    public abstract void bindHeader(SectionViewHolder holder, int section);

    public abstract void bindFooter(SectionViewHolder holder, int section);

    public abstract void bindItem(SectionViewHolder holder, int section, int position);

    private int sectionSize(int section) {
        return (hasHeader(section) ? 1 : 0) + getItemCount(section) + (hasFooter(section) ? 1 : 0);
    }

    /** {section, type, index in section} for an adapter position. */
    private int[] locate(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int size = sectionSize(section);
            if (position < size) {
                if (hasHeader(section) && position == 0) {
                    return new int[]{section, TYPE_HEADER, 0};
                }
                int index = position - (hasHeader(section) ? 1 : 0);
                if (index < getItemCount(section)) {
                    return new int[]{section, TYPE_ITEM, index};
                }
                return new int[]{section, TYPE_FOOTER, 0};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += sectionSize(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1];
    }

    /** True for header and footer rows, which a grid shows across its whole width. */
    public boolean isHeaderOrFooter(int position) {
        return getItemViewType(position) != TYPE_ITEM;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? getHeaderLayoutId(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayoutId(viewType) : getItemLayoutId(viewType);
        return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == TYPE_HEADER) {
            bindHeader(holder, at[0]);
        } else if (at[1] == TYPE_FOOTER) {
            bindFooter(holder, at[0]);
        } else {
            bindItem(holder, at[0], at[2]);
        }
    }
}
