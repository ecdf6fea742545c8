/*
 * Abstract lazy-loading fragment base: subclasses must answer back-key events, and entering
 * selection mode does nothing unless overridden.
 */
package com.torlabex.browser.ui;

import android.view.KeyEvent;

import app.base.LazyLoadFragment;

public abstract class BaseBrowserFragment extends LazyLoadFragment {

    abstract boolean handleBackKey(KeyEvent keyEvent);

    public void onEnterSelectionMode() {

    }

}
