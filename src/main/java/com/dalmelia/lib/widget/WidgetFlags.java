/*
 * A single constant widget flag, fixed at true.
 */
package com.dalmelia.lib.widget;

public abstract class WidgetFlags {
    public static final boolean enabled = true;
}
