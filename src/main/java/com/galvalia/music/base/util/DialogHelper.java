/*
 * Shows an AlertDialog from a builder and restyles its window, with an optional fixed width and
 * always the shared dialog background.
 */
package com.galvalia.music.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.resources.DrawableIds;

public abstract class DialogHelper {
    public static AlertDialog showDialog(Context context, AlertDialog.Builder builder, boolean isMax) {
        AlertDialog dialog = DialogUtils.show(builder);
        // A null dialog from DialogUtils.show is returned unchanged and gets no styling.
        if (null != dialog) {
            Window dlgWindow = dialog.getWindow();
            if (isMax) {
                // The width is 84% of the shorter screen side, truncated, and the height wraps
                // content. For example, on a 1080 × 2400 screen the width is 907 pixels.
                dlgWindow.setLayout((int) (Math.min(ThreadUtils.getScreenWidth(context), ThreadUtils.getScreenHeight(context)) * 0.84),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dlgWindow.setBackgroundDrawableResource(DrawableIds.dialogBackground);
        }
        return dialog;
    }

    public static void showFullWidthDialog(Context context, AlertDialog.Builder builder) {
        showDialog(context, builder, true);
    }
}
