/*
 * Layout id constants for the widgets. The small and large providers pass layoutSmall and
 * layoutLarge to RemoteViews.
 */
package com.galvalia.music.widget;

public abstract class WidgetLayoutIds {

    public static final int layoutCompact = 2131493634;

    public static final int layoutStandard = 2131493635;

    public static final int layoutLarge = 2131493636;

    public static final int layoutSmall = 2131493637;
}
