/*
 * Share sheet for a playlist, fed by extras from the caller: a serializable share provider, a
 * title and an artwork URL. It shows the artwork with a blurred copy as a backdrop and lists share
 * targets in a four-column grid. The share text is built from the provider's key and type. A tap
 * on a target sends that text, unless it is the "more" entry, and records the share through
 * ShareHelper in either case. finish is overridden so that every close plays the exit animation.
 */
package com.galvalia.music.base.ui;

import resources.AnimIds;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;

import app.ui.adapter.ShareAdapter;

import app.base.ToolbarBaseActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.share.IShareDataProvider;
import com.galvalia.music.base.share.ShareHelper;
import com.galvalia.music.base.util.MusicShareUtil;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.torlabex.whatsapp.sticker.share.ShareItem;

import java.util.List;

public class SharePlaylistActivity extends ToolbarBaseActivity {
    private View dismissButton;
    private View closeButton;
    private View rootView;
    private RecyclerView recyclerView;
    private ImageView blurredImage;
    private ImageView artworkImage;
    private TextView titleText;
    private ShareAdapter shareAdapter;

    private IShareDataProvider shareProvider;

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * The dismiss, close and missing-provider paths all end here, so each of them plays the exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, AnimIds.exitAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutSharePlaylist);
        initViews();
        // Views are bound before this check, so the layout exists even when the activity finishes
        // at once for a missing provider.
        shareProvider = (IShareDataProvider) getIntent().getSerializableExtra("shareProvider");
        if (shareProvider == null) {
            finish();
            return;
        }

        titleText.setText(getIntent().getStringExtra("title"));
        int defaultColor = getColor(ColorRes.colorPlaceholder);
        // The placeholder color is used as the root background until the artwork loads.
        loadArtwork(getIntent().getStringExtra("artworkUrl"), defaultColor);

        shareAdapter = new ShareAdapter(getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(shareAdapter);
        // The adapter gets the same text that shareWithItem sends, with null as the second
        // argument.
        shareAdapter.setShareContent(getShareText(), null);
        shareAdapter.setListener(this::onShareItemClick);

        loadShareItems();
    }

    private void initViews() {
        blurredImage = findViewById(ViewIds.blurredImage);
        rootView = findViewById(ViewIds.rootView);
        recyclerView = findViewById(ViewIds.recyclerView);
        artworkImage = findViewById(ViewIds.artworkImage);
        titleText = findViewById(ViewIds.titleText);
        dismissButton = findViewById(ViewIds.dismissButton);
        closeButton = findViewById(ViewIds.closeButton);
        dismissButton.setOnClickListener(this::onDismissClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * The text travels to the share target as EXTRA_TEXT in a Bundle.
     */
    private void shareWithItem(ShareItem item) {
        Bundle params = new Bundle();
        params.putString(Intent.EXTRA_TEXT, getShareText());
        item.doAction(getContext(), params);
    }

    private String getShareText() {
        return MusicShareUtil.buildShareText(shareProvider.getShareKey(), shareProvider.getShareType());
    }

    private void loadShareItems() {
        List<ShareItem> shareItems = MusicShareUtil.loadShareItems(getContext(), false);
        shareAdapter.setShareItems(shareItems);
    }

    private void onDismissClick(View view) {
        cancelShare();
    }

    private void onCloseClick(View view) {
        closeActivity();
    }

    /**
     * The "more" entry does not send through a specific item, but the share is still recorded for
     * it.
     */
    private void onShareItemClick(ShareItem item, boolean isMore) {
        if (!isMore) {
            shareWithItem(item);
        }
        ShareHelper.recordShare(shareProvider);
    }

    private void closeActivity() {
        finish();
    }

    private void cancelShare() {
        finish();
    }

    /**
     * The root first gets the plain color. Glide then loads the artwork into artworkImage with a
     * placeholder. Both listener methods return false, so Glide still displays the result or the
     * failure itself. A successful BitmapDrawable is also blurred with radius 25, and the blurred
     * bitmap is set on blurredImage by callback. Any other drawable type, or a failed load, leaves
     * blurredImage as it was.
     */
    private void loadArtwork(String url, int defaultBackgroundColor) {
        rootView.setBackground(new ColorDrawable(defaultBackgroundColor));
        Glide.with(this).load(url)
                .placeholder(DrawableIds.defaultArtwork)
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, DataSource dataSource, boolean isFirstResource) {
                        return blurArtwork((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                        return false;
                    }

                    private void showBlurredBitmap(Bitmap blurredBitmap) {
                        getBlurredImage(SharePlaylistActivity.this).setImageBitmap(blurredBitmap);
                    }

                    public boolean blurArtwork(Drawable drawable, Object model, com.bumptech.glide.request.target.Target target, DataSource dataSource, boolean isFirstResource) {
                        if (drawable instanceof BitmapDrawable) {
                            Bitmap originBitmap = ((BitmapDrawable) drawable).getBitmap();
                            MusicUtils.blurBitmap(SharePlaylistActivity.this.getApplicationContext(), originBitmap, 25, this::showBlurredBitmap);
                        }
                        return false;
                    }
                }).into(artworkImage);
    }

    /**
     * Static accessor read by the Glide listener to reach the backdrop image.
     */
    static ImageView getBlurredImage(SharePlaylistActivity activity) {
        return activity.blurredImage;
    }
}
