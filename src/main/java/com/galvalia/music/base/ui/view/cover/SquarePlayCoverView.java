/*
 * A cover view with no playback logic of its own: it inflates the square cover layout into itself
 * and hands its snapshot image view to the base class as the target for the cover image.
 */
package com.galvalia.music.base.ui.view.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.resources.LayoutIds;
import resources.ViewIds;

public class SquarePlayCoverView extends AbsPlayCoverView {
    private ImageView snapshotIV;

    public SquarePlayCoverView(Context context) {
        this(context, null);
    }

    public SquarePlayCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's views become children of this view, so the lookup in
        // bindView that follows can find the snapshot image.
        LayoutInflater.from(context).inflate(LayoutIds.squareCover, this, true);
        bindView(this);
    }

    private void bindView(View root) {
        snapshotIV = root.findViewById(ViewIds.snapshotImage);
    }

    @Override
    public ImageView getTargetImageView() {
        return snapshotIV;
    }
}
