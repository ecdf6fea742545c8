/*
 * Lays out categories in a two-column grid. Each `updateData` call builds a new grid manager and a
 * new adapter over the given data.
 */
package com.galvalia.music.base.ui.view;

import app.ui.adapter.CategoryAdapter2;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.thirdapi.TCategory;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.List;

public class CategoryListView extends RecyclerView {
    public CategoryListView(Context context) {
        this(context, null);
    }

    public CategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateData(List<TCategory> data) {
        GridLayoutManager gridLayoutManager = new VGridLayoutManager(getContext(), 2);
        // Spacing is added only on the first call; adding it on every update would stack the gaps.
        if (getItemDecorationCount() == 0) {
            addItemDecoration(new GridSpacingItemDecoration(gridLayoutManager.getSpanCount(), 8));
        }

        CategoryAdapter2 adapter = new CategoryAdapter2(getContext(), data);
        setLayoutManager(gridLayoutManager);
        setAdapter(adapter);
    }
}
