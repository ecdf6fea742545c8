/*
 * Adds equal gaps around grid cells in a RecyclerView, leaving header and footer positions with no
 * offsets. The spacing is converted from dp to pixels once, in the constructor. Column offsets are
 * split so that the two sides of adjacent cells add up to the full spacing.
 */
package com.dalmelia.lib.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    /**
     * Vertical gap, set to 1.5 times the horizontal spacing; for example, 20 px of spacing gives
     * 30 px.
     */
    private int topSpacing;
    private final boolean includeEdge;
    private final int headerCount;
    private final int footerCount;

    public GridSpacingItemDecoration(int spanCount, int spacingDp) {
        this(spanCount, spacingDp, 0, 0, true);
    }

    public GridSpacingItemDecoration(int spanCount, int spacingDp, int headerCount) {
        this(spanCount, spacingDp, headerCount, 0, true);
    }

    public GridSpacingItemDecoration(int spanCount, int spacingDp, int headerCount, int footerCount, boolean includeEdge) {
        this.spanCount = spanCount;
        // Converts dp to pixels using the context from ThreadUtils.
        this.spacing = DensityUtils.dp2px(ThreadUtils.getContext(), spacingDp);
        this.topSpacing = (int) (spacing * 1.5f);
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
        this.footerCount = footerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int itemCount = 0;
        if (parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }

        // With no adapter, itemCount is 0, so every position is treated as a footer and gets zero
        // offsets.
        if (position < headerCount || position >= itemCount - footerCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // Re-bases positions so that the first item after the headers is column 0 of row 0.
        position = position - headerCount;

        int column = position % spanCount;

        if (includeEdge) {
            // Example with 3 spans and 30 px spacing: columns get left/right offsets of 30/10,
            // 20/20 and 10/30, so each inner gap is 10+20 or 20+10 px.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            outRect.top = position < spanCount ? topSpacing : 0;
            outRect.bottom = topSpacing;
        } else {
            // Without edges, the same example gives 0/20, 10/10 and 20/0, and only rows after the
            // first get a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = topSpacing;
            }
        }
    }
}
