/*
 * Shows an artist's view count and description, with an album entry that opens
 * ArtistPhotoAlbumActivity for the artist set by update. Album clicks before update do nothing,
 * because the artist is null until then.
 */
package com.galvalia.app.youtube.music.ui.view;

import res.LayoutIds;
import res.ResourceIds;
import res.StringRes;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMArtist;
import com.galvalia.music.base.ui.ArtistPhotoAlbumActivity;

public class YTMArtistAboutView extends LinearLayout {

    private TextView viewCountTV;
    private TextView descriptionTV;
    private View mAlbumTV;
    private TextView titleTV;

    private YTMArtist mYTMArtist;

    public YTMArtistAboutView(Context context) {
        this(context, null);
    }

    public YTMArtistAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.ytm_artist_about, this);
        bindView(this);
    }

    private void bindView(View itemView) {
        viewCountTV = itemView.findViewById(ResourceIds.view_count_tv);
        descriptionTV = itemView.findViewById(ResourceIds.description_tv);
        titleTV = itemView.findViewById(ResourceIds.title_tv);
        mAlbumTV = itemView.findViewById(ResourceIds.album_tv);

        mAlbumTV.setOnClickListener(v -> onAlbumClicked());
    }

    private void onAlbumClicked() {
        if (mYTMArtist != null) {
            Intent intent = new Intent(getContext(), ArtistPhotoAlbumActivity.class);
            // The activity receives only the artist name, under the "artistName" extra.
            intent.putExtra("artistName", mYTMArtist.name);
            getContext().startActivity(intent);
        }
    }

    /**
     * Affects only the title; the value goes to TextView.setTextSize, which reads it as scaled sp.
     */
    public void setTitleTextSize(float size) {
        titleTV.setTextSize(size);
    }

    public void update(YTMArtist artist) {
        mYTMArtist = artist;
        // update requires a non-null artist. An empty view count hides its text view; otherwise
        // the count is formatted into the artist_view_count string.
        if (!TextUtils.isEmpty(artist.viewCount)) {
            viewCountTV.setText(getContext().getString(StringRes.artist_view_count, artist.getViewCount()));
        } else {
            viewCountTV.setVisibility(GONE);
        }
        descriptionTV.setText(artist.getDescription());
    }
}
