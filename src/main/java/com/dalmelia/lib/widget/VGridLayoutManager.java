/*
 * A vertical, non-reversed grid whose span count is DensityUtils.getColumnCount of the given dp
 * value, truncated to an int.
 */
package com.dalmelia.lib.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dalmelia.lib.uitls.DensityUtils;

public class VGridLayoutManager extends GridLayoutManager {
    public VGridLayoutManager(Context context, int dp) {
        super(context, (int) DensityUtils.getColumnCount(dp), VERTICAL, false);
    }
}
