/*
 * Shows an AlertDialog built from the given builder and then restyles its window with a shared
 * background drawable and, when asked, a fixed width.
 */
package com.torlabex.download.engine.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import app.res.ids.DrawableIds;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

public abstract class DialogHelper {

    public static AlertDialog showStyledDialog(Context ctx, AlertDialog.Builder builder, boolean fullWidth) {
        AlertDialog dialog = DialogUtils.show(builder);
        // A null dialog from DialogUtils.show is returned unchanged, with no styling.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (fullWidth) {
                double widthRatio = 0.84;
                // The shorter screen side is used, so the width is the same in portrait and
                // landscape: on a 1080 by 2340 screen, 1080 × 0.84 gives 907 px, and the height
                // wraps the content.
                int width = (int) (Math.min(ThreadUtils.getScreenWidth(ctx), ThreadUtils.getScreenHeight(ctx)) * widthRatio);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            window.setBackgroundDrawableResource(DrawableIds.dialogBackground);
        }
        return dialog;
    }

    public static void showFullWidthDialog(Context ctx, AlertDialog.Builder builder) {
        showStyledDialog(ctx, builder, true);
    }
}
