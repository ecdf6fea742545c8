/*
 * Fixed integer string resource IDs kept together as widget constants.
 */
package com.dalmelia.lib.widget;

public abstract class StringRes {
    public static final int
            stringTitle = 2131886446,
            stringMessage = 2131886457,
            stringHint = 2131886732;
}
