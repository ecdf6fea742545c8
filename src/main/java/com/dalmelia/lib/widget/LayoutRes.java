/*
 * Fixed integer layout resource IDs; SettingItemView inflates settingItemLayout.
 */
package com.dalmelia.lib.widget;

public abstract class LayoutRes {
    public static final int
        layoutSheet = 2131493017,
        settingItemLayout = 2131493762,
        layoutDialog = 2131493761
        ;
}
