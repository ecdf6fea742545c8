package com.dalmelia.lib.widget;

import com.elrelor.R;

public final class DimenRes {
    public static final int horizontalPadding = R.dimen.horizontal_padding;
}
