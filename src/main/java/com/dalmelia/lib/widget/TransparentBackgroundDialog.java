/*
 * A dialog base whose window background is set to transparent inside its own constructor, before
 * any subclass constructor body runs.
 */
package com.dalmelia.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public abstract class TransparentBackgroundDialog extends Dialog {
    public TransparentBackgroundDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
