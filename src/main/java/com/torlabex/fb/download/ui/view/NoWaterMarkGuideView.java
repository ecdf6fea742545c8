/*
 * Shows a guide until it has been dismissed once. The constructor reads a stored flag and, if the
 * guide is due, makes the view visible and schedules dismiss 2000 ms later. dismiss clears the
 * flag before anything else, so the guide is not shown again even when the activity has already
 * gone.
 */
package com.torlabex.fb.download.ui.view;

import B7.LayoutRes;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.explosionfield.ExplosionField;

public class NoWaterMarkGuideView extends LinearLayout {
    private static final String KEY_SHOW_NO_WATERMARK_GUIDE = "key_show_no_watermark_guide";

    public NoWaterMarkGuideView(Context context) {
        this(context, null);
    }

    public NoWaterMarkGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutRes.download_view_no_watermark_guide, this);

        if (SharePreferenceManager.showGuide(KEY_SHOW_NO_WATERMARK_GUIDE, true)) {
            setVisibility(VISIBLE);
            postDelayed(() -> dismiss(), 2000);
        } else {
            setVisibility(GONE);
        }
    }

    private void dismiss() {
        SharePreferenceManager.markGuide(KEY_SHOW_NO_WATERMARK_GUIDE, false);

        // A dead activity gets no animation; the flag written above still counts the guide as
        // seen.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // The explosion effect is attached to an Activity window, so any other context just hides
        // the view.
        if (getContext() instanceof Activity) {
            ExplosionField explosionField = ExplosionField.attach2Window((Activity) getContext());
            explosionField.explode(this);
            setVisibility(GONE);
        } else {
            setVisibility(GONE);
        }
    }
}
