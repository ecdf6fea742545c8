/*
 * A bottom-sheet dialog base that, some time after construction, can expand its sheet and make its
 * backgrounds transparent. Every constructor hands setup to ThreadUtils.post instead of running it
 * inline. When setupBottomSheet runs, it looks up the sheet container by its Material id and
 * returns early if the container is absent. Whether the sheet expands is decided by
 * ThreadUtils.shouldExpandSheet. When requested, background clearing is posted a further 50 ms
 * later.
 */
package com.dalmelia.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dalmelia.lib.uitls.ThreadUtils;

public abstract class FullScreenBottomSheetDialog extends BottomSheetDialog {

    public FullScreenBottomSheetDialog(Context context) {
        this(context, false);
    }

    public FullScreenBottomSheetDialog(Context context, int theme) {
        this(context, theme, false);
    }
    public FullScreenBottomSheetDialog(Context context, int theme, boolean clearBackgroundLater) {
        super(context, theme);
        scheduleSetup(context, clearBackgroundLater);
    }

    public FullScreenBottomSheetDialog(Context context, boolean clearBackgroundLater) {
        super(context);
        scheduleSetup(context, clearBackgroundLater);
    }

    private void scheduleSetup(Context context, boolean clearBackgroundLater) {
        // Setup runs after the constructor has returned, not during it.
        ThreadUtils.post(() -> setupBottomSheet(context, clearBackgroundLater));
    }

    private void clearBackground() {
        // Both the window and the sheet container are cleared, and the container may be absent, so
        // it is null-checked.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void setupBottomSheet(Context context, boolean clearBackgroundLater) {
        FrameLayout bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }

        // Without this, the behavior keeps whatever state it already has.
        if (ThreadUtils.shouldExpandSheet(context)) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }


        if (clearBackgroundLater) {
            // Clearing is delayed again, by 50 ms after setup, rather than done here.
            ThreadUtils.postDelayed(this::clearBackground, 50);
        }
    }
}
