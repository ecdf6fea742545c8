/*
 * Fixed integer color resource IDs; defaultTintColor is SettingItemView's fallback icon tint.
 */
package com.dalmelia.lib.widget;

public abstract class ColorRes {
    public static final int
            colorPrimary = 2131099807,
            colorSecondary = 2131099808,
            colorDivider = 2131100661,
            defaultTintColor = 2131100709
            ;
}
