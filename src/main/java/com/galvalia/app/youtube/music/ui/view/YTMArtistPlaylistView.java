/*
 * Shows one artist-page category as a titled horizontal row of items with a see-all button. update
 * binds the category, shows the button only when the category has more, and builds a fresh
 * adapter. See-all opens the more-songs screen for video items and the more-playlists screen
 * otherwise, passing the category's more action, title and item type.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.ResourceIds;
import res.LayoutIds;
import res.StringRes;

import adapter.ArtistItemAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.music.ui.YTMMorePlaylistsActivity;
import com.galvalia.app.youtube.music.ui.YTMMoreSongsActivity;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.widget.HorizontalSpacingItemDecoration;

import toast.ToastUtils;

public class YTMArtistPlaylistView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private View seeAllBtn;
    private TextView titleTV;

    private YTMArtist.ACategory mCategory;

    public YTMArtistPlaylistView(Context context) {
        this(context, null);
    }

    public YTMArtistPlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.ytm_artist_playlist, this);
        bindView(this);
    }

    private void bindView(View itemView) {
        mRecyclerView = itemView.findViewById(ResourceIds.recycler_view);
        titleTV = itemView.findViewById(ResourceIds.title_tv);
        seeAllBtn = itemView.findViewById(ResourceIds.see_all_btn);

        seeAllBtn.setOnClickListener(v -> showAll());
    }

    private void showAll() {
        // With no category or no more action there is nothing to open, so a not-available toast is
        // shown.
        if (mCategory == null || mCategory.moreAction == null) {
            ToastUtils.error(Framework.getContext(), StringRes.not_available).show();
            return;
        }
        Intent intent = new Intent(getContext(), YTMMorePlaylistsActivity.class);
        // The playlists screen is the default; only the VIDEO item type switches to the songs
        // screen.
        if (mCategory.itemType == YTMItem.YTMItemType.VIDEO) {
            intent = new Intent(getContext(), YTMMoreSongsActivity.class);
        }
        intent.putExtra("moreAction", this.mCategory.moreAction);
        intent.putExtra("title", this.mCategory.title);
        intent.putExtra("itemType", this.mCategory.itemType);
        getContext().startActivity(intent);
    }

    public void setTitleTextSize(float size) {
        titleTV.setTextSize(size);
    }

    public void update(YTMArtist.ACategory category) {
        mCategory = category;
        titleTV.setText(category.title);
        seeAllBtn.setVisibility(category.hasMore() ? VISIBLE : GONE);
        // Each call installs a new horizontal layout manager and adapter, so the view can be
        // rebound to another category.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Decorations would pile up across repeated update calls, so the spacing of 8 on the right
        // side is added only once.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new HorizontalSpacingItemDecoration(8, HorizontalSpacingItemDecoration.SpacingDirection.RIGHT));
        }
        ArtistItemAdapter adapter = new ArtistItemAdapter(getContext(), category.itemList);
        adapter.setItemCountPerScreen(2.4f);
        mRecyclerView.setAdapter(adapter);
    }
}
