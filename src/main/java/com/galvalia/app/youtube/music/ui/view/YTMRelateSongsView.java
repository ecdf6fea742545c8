/*
 * Pages a category's songs through a ViewPager2: partition splits the items into chunks, and each
 * chunk becomes one page of SongPagerAdapter. Tapping the page item moves on one page, or shows a
 * toast on the last page. That view is visible only when there is more than one page.
 * onItemClicked reads mAdapter, so update must run before the first tap.
 */
package com.galvalia.app.youtube.music.ui.view;

import ytmusic.R;

import adapter.SongPagerAdapter;

import toast.ToastUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.galvalia.app.youtube.api.model.YTRelateCategory;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

public class YTMRelateSongsView extends LinearLayout {

    private SongPagerAdapter mAdapter;
    private TextView titleTV;
    private ViewPager2 viewPager2;
    private View pageItemView;
    private View mPageItemView;

    public YTMRelateSongsView(Context context) {
        this(context, null);
    }

    public YTMRelateSongsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ytm_view_relate_songs, this);
        bindView(this);
    }

    private void bindView(View root) {
        viewPager2 = root.findViewById(R.id.viewPager2);
        titleTV = root.findViewById(R.id.titleTV);
        // pageItemView and mPageItemView look up the same id, so both refer to the same view.
        pageItemView = root.findViewById(R.id.pageItem);
        mPageItemView = root.findViewById(R.id.pageItem);
        mPageItemView.setOnClickListener((v) -> {
            onItemClicked();
        });
    }

    private void onItemClicked() {
        int itemCount = mAdapter.getItemCount();
        int itemPos = viewPager2.getCurrentItem();
        // On the last page there is nowhere to advance, so the user gets the no-more-songs toast
        // instead.
        if (itemPos == itemCount - 1) {
            ToastUtils.makeText(Framework.getContext(), R.string.no_more_songs).show();
        } else {
            viewPager2.setCurrentItem(itemPos + 1);
        }
    }

    /**
     * The page count is a ceiling division. For 10 items of size 4, (10 + 3) / 4 = 3 pages,
     * covering [0,4), [4,8) and [8,10). The pages are subList views backed by the input list, not
     * copies, and size must be positive.
     */
    private static <T> List<List<T>> partition(List<T> list, int size) {
        int itemCount = list.size();
        int pageCount = (itemCount + size - 1) / size;

        List<List<T>> ret = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; ++i) {
            ret.add(list.subList(i * size, Math.min((i + 1) * size, itemCount)));
        }
        return ret;
    }

    public void update(YTRelateCategory category) {
        titleTV.setText(category.title);

        // fewer than 8 items fit on a single page, otherwise 4 per page
        int pageSize = 4;
        // For example, 5 items give one page of 5, 9 items give pages of 4, 4 and 1, and 0 items
        // give size 1 and therefore no pages.
        if (category.items.size() < 8) {
            pageSize = Math.max(1, category.items.size());
        }
        mAdapter = new SongPagerAdapter(getContext(), partition(category.items, pageSize));
        viewPager2.setAdapter(mAdapter);

        // With a single page there is nothing to advance to, so the tap target is hidden.
        pageItemView.setVisibility(mAdapter.getItemCount() > 1 ? VISIBLE : GONE);
    }
}
