/*
 * Tip panel that shows its hint text only while overlay permission is missing. The close item
 * opens the overlay-permission settings screen if permission is still absent, then dismisses the
 * guide window either way. Every key down is consumed, and it dismisses the guide only once
 * permission is granted.
 */
package com.galvalia.music.base.lyrics.view;

import permission.OverlayPermission;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalmelia.lib.uitls.ThreadUtils;

import app.resources.LayoutIds;
import resources.ViewIds;

import app.lyrics.window.LyricGuideWindow;

public class DesktopLyricTipWindowsView extends LinearLayout {

    private View mTipTV;
    private View mCloseTV;

    public DesktopLyricTipWindowsView(Context context) {
        this(context, null);
    }

    public DesktopLyricTipWindowsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.tipWindowLayout, this);
        bindView(this);

        // Visibility is set once at construction, so granting permission later leaves the hint
        // shown until a new view is built.
        mTipTV.setVisibility(OverlayPermission.isGranted(context) ? GONE : VISIBLE);
    }

    private void bindView(View view) {
        mTipTV = view.findViewById(ViewIds.tipText);
        mCloseTV = view.findViewById(ViewIds.tipClose);

        mCloseTV.setOnClickListener(v -> onCloseItemClicked());
    }

    private void onCloseItemClicked() {
        if (!OverlayPermission.isGranted(getContext())) {
            Intent intent = OverlayPermission.overlayPermissionIntent(getContext());
            // NEW_TASK lets the settings screen start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ThreadUtils.startActivitySafely(getContext(), intent);
        }

        LyricGuideWindow.getInstance().dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (OverlayPermission.isGranted(getContext())) {
                LyricGuideWindow.getInstance().dismiss();
            }

            // ACTION_DOWN is swallowed even without permission, so keys such as back reach no
            // other handler; other actions still go to super.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

}
