package com.dalmelia.lib.widget;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap in dp on one side of each item of a horizontal list, except after the last one.
 */
public class HorizontalSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public enum SpacingDirection {
        LEFT, RIGHT
    }

    private final int spacingDp;
    private final SpacingDirection direction;

    public HorizontalSpacingItemDecoration(int spacingDp, SpacingDirection direction) {
        this.spacingDp = spacingDp;
        this.direction = direction;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return;
        }
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, view.getResources().getDisplayMetrics());
        if (direction == SpacingDirection.RIGHT && position < adapter.getItemCount() - 1) {
            outRect.right = spacing;
        } else if (direction == SpacingDirection.LEFT && position > 0) {
            outRect.left = spacing;
        }
    }
}
