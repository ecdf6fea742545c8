/*
 * Lists the songs of an artist category in a vertical list that never scrolls itself, with a "see
 * all" button. `update` stores the category and installs a new `SongListAdapter` over its items.
 * The button opens `YTMMoreSongsActivity` with the category's more action and a title built from
 * the stored category. If there is no category or no more action, it shows a toast instead. On
 * detach, the current adapter is told it has left the recycler.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.LayoutIds;
import res.ResourceIds;
import res.StringRes;

import adapter.SongListAdapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.music.ui.YTMMoreSongsActivity;
import com.torlabex.whatsapp.sticker.base.Framework;
import toast.ToastUtils;

public class YTMArtistTopSongsView extends LinearLayout {

    /**
     * Null until the first `update`, yet the button is live from construction, which is why
     * `showAll` checks for null.
     */
    private YTMArtist.ACategory mCategory;
    private RecyclerView mRecyclerView;
    private SongListAdapter mAdapter;
    private View mSeeAllBtn;

    public YTMArtistTopSongsView(Context context) {
        this(context, null);
    }

    public YTMArtistTopSongsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, LayoutIds.artistTopSongsView, this);
        bindView(this);

        // Returning false stops this list from scrolling vertically, so vertical drags are not
        // consumed by it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ResourceIds.recyclerView);

        mSeeAllBtn = view.findViewById(ResourceIds.seeAllBtn);
        mSeeAllBtn.setOnClickListener(v -> showAll());
    }

    /**
     * Only called from `showAll` after the null check. A non-empty artist name is formatted into
     * the string resource together with the localized "songs" word; otherwise the category's own
     * title is used.
     */
    private String createTitle() {
        if (!TextUtils.isEmpty(mCategory.artistName)) {
            return getContext().getString(StringRes.artistSongsTitle, mCategory.artistName, getContext().getString(StringRes.songs));
        } else {
            return mCategory.title;
        }
    }

    private void showAll() {
        if (mCategory != null && mCategory.moreAction != null) {
            Intent intent = new Intent(getContext(), YTMMoreSongsActivity.class);
            intent.putExtra("moreAction", mCategory.moreAction);
            intent.putExtra("title", createTitle());
            getContext().startActivity(intent);
        } else {
            // Uses `Framework.getContext()` rather than this view's context to build the toast.
            ToastUtils.makeText(Framework.getContext(), StringRes.noMoreData).show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Null when `update` was never called, so there is no adapter to detach.
        if (mAdapter != null) {
            mAdapter.onDetachedFromRecyclerView(mRecyclerView);
        }
    }

    /**
     * Stores the category first so later button taps use it. Each call sets a new adapter on the
     * recycler.
     */
    public void update(YTMArtist.ACategory category) {
        this.mCategory = category;
        mAdapter = new SongListAdapter(getContext(), category.itemList);
        mRecyclerView.setAdapter(mAdapter);
    }

}
