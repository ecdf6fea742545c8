/*
 * Empty abstract base that adds nothing to LazyLoadFragment.
 */
package app.instagram.fragment;

import app.base.LazyLoadFragment;

public abstract class BaseTabFragment extends LazyLoadFragment {
}
