/*
 * Lazy-loading fragment base for player screens, adding an empty, overridable onInit hook.
 */
package app.player.fragment;

import app.base.LazyLoadFragment;

public abstract class AbstractPlayerFragment extends LazyLoadFragment {

    public void onInit() {

    }
}
