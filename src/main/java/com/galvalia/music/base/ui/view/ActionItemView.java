/*
 * Inflates a row layout into itself, finds its title text and icon image, and fills both from the
 * view's styled XML attributes. An icon that is absent or unresolved hides the image view instead
 * of leaving an empty slot. `setTitle` can replace the text later.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import resources.ViewIds;
import app.resources.StyleableAttrs;

public class ActionItemView extends LinearLayout {
    private TextView mTitleTV;
    private ImageView mActionIconIV;

    public ActionItemView(Context context) {
        this(context, null);
    }

    public ActionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.actionItem, this);
        // Must run after the inflate, because the lookups search the children that were just added
        // to this layout.
        bindView(this);
        // When built from code, `attrs` is null and every read below falls back to its default: a
        // null icon and a null title.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ActionItemView);
        Drawable icon = typedArray.getDrawable(StyleableAttrs.icon);
        if (icon != null) {
            mActionIconIV.setImageDrawable(icon);
        } else {
            mActionIconIV.setVisibility(GONE);
        }

        String title = typedArray.getString(StyleableAttrs.title);
        mTitleTV.setText(title);

        // Recycled only after both reads, since the array must not be used once it is returned.
        typedArray.recycle();
    }

    private void bindView(View parent) {
        mTitleTV = parent.findViewById(ViewIds.actionTitleTV);
        mActionIconIV = parent.findViewById(ViewIds.actionIconIV);
    }

    public void setTitle(String title) {
        mTitleTV.setText(title);
    }
}
