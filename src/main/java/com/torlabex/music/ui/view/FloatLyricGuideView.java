/*
 * Guide banner that points the user to LyricGuideActivity and manages whether it is shown. It
 * starts hidden, and the host must call onResume, which evaluates canShow. canShow checks the
 * config, the restriction state, installed apps, media permission and a one-time preference flag
 * in turn. Tapping the banner opens the guide and then dismisses it through the close path,
 * clearing key_float_lyrics so it stays hidden afterwards.
 */
package com.torlabex.music.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import permission.PermissionUtils;

import com.galvalia.music.base.lyrics.ui.LyricGuideActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;

import status.FakeStatusChecker;

import res.AppIds;
import res.AppLayouts;

public class FloatLyricGuideView extends LinearLayout{

    private View mRootView;
    private View mCloseIV;

    public FloatLyricGuideView(Context context) {
        this(context, null);
    }

    public FloatLyricGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppLayouts.view_float_lyric_guide, this);
        bindView(this);

        // The banner stays hidden until the host calls onResume, so it never appears before
        // canShow has been evaluated.
        setVisibility(GONE);
    }

    private void bindView(View v) {
        mRootView = v.findViewById(AppIds.root_view);
        mCloseIV = v.findViewById(AppIds.close_view);

        mRootView.setOnClickListener(view -> onRootClicked());
        mCloseIV.setOnClickListener(view -> onCloseClicked());
    }

    /**
     * Any failing check returns false before the preference flag is consulted; the flag is read
     * last.
     */
    private boolean canShow() {
        if (Framework.getConfig().isFakeStatus()) return false;
        if (FakeStatusChecker.isRestricted(getContext())) return false;

        // At least one of the two packages is required; the banner is ruled out only when both are
        // missing.
        if (!ThreadUtils.isAppInstalled(getContext(), BaseConstants.Packages.YOUTUBE) &&
                !ThreadUtils.isAppInstalled(getContext(), BaseConstants.Packages.YT_MUSIC)) {
            return false;
        }
        if (!PermissionUtils.hasMediaPermission(getContext())) return false;

        return SharePreferenceManager.showGuide("key_float_lyrics", true);
    }

    private void onCloseClicked() {
        SharePreferenceManager.markGuide("key_float_lyrics", false);
        setVisibility(GONE);
    }

    private void onRootClicked() {
        Intent intent = new Intent(getContext(), LyricGuideActivity.class);
        getContext().startActivity(intent);

        // This reuses the close path, so opening the guide also clears the flag and hides the
        // banner.
        onCloseClicked();
    }

    /**
     * This is not a lifecycle callback of the view itself; the owner must call it. Each call
     * re-runs every check, so changes in permission or installed apps are picked up.
     */
    public void onResume() {
        boolean canShow = canShow();
        setVisibility(canShow ? VISIBLE : GONE);
    }
}
