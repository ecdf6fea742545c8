/*
 * Stand-in for com.duolingo.open.rtlviewpager.RtlViewPager (com.duolingo.open:rtl-viewpager, which
 * no served repository holds): a ViewPager whose page positions run from the right in a
 * right-to-left layout. Only the members the app uses.
 */
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {
    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Maps a logical position to the pager's left-to-right one, and back. */
    private int convert(int position) {
        if (!isRtl() || getAdapter() == null) {
            return position;
        }
        return getAdapter().getCount() - 1 - position;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(convert(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(convert(item));
    }

    @Override
    public int getCurrentItem() {
        return convert(super.getCurrentItem());
    }
}
