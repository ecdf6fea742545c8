/*
 * Shows an artist's description rendered from HTML, plus a link that opens a photo album screen
 * for the artist by name. `updateDescription` stores the artist and makes the section visible. The
 * link reads the stored artist's name, so `updateDescription` must supply a non-null artist before
 * the link is tapped.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.music.base.ui.ArtistPhotoAlbumActivity;
import com.torlabex.download.engine.db.ArtistInfo;

import app.resources.LayoutIds;
import resources.ViewIds;

public class ArtistAboutView extends LinearLayout {
    private TextView mDescriptionTV;
    private View mAlbumTV;

    private ArtistInfo mArtistInfo;

    public ArtistAboutView(Context context) {
        this(context, null);
    }

    public ArtistAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.artistAbout, this);
        bindView(this);
    }

    private void bindView(View root) {
        mDescriptionTV = root.findViewById(ViewIds.descriptionTV);
        mAlbumTV = root.findViewById(ViewIds.albumTV);
        mAlbumTV.setOnClickListener(v -> onAlbumClicked());
    }

    private void onAlbumClicked() {
        Intent intent = new Intent(getContext(), ArtistPhotoAlbumActivity.class);
        intent.putExtra("artistName", mArtistInfo.name);
        getContext().startActivity(intent);
    }

    /**
     * Becomes visible even when the description is empty. In that case the text view keeps
     * whatever it showed before.
     */
    public void updateDescription(String description, ArtistInfo artistInfo) {
        mArtistInfo = artistInfo;
        if (!TextUtils.isEmpty(description)) {
            mDescriptionTV.setText(Html.fromHtml(description));
        }

        setVisibility(VISIBLE);
    }
}
