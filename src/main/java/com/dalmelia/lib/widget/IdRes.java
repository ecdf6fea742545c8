/*
 * Exposes two list-item view IDs from the app's generated R class.
 */
package com.dalmelia.lib.widget;

import com.elrelor.R;

public abstract class IdRes {
    public static final int idPrimary = R.id.listItemPrimary,
        idSecondary = R.id.listItemSecondary
        ;
}
