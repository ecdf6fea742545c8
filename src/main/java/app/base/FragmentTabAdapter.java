/*
 * Maps ViewPager2 pages to fragments that subclasses build in createFragmentAt, and looks up an
 * already created page fragment by its position. The lookup works because FragmentStateAdapter
 * adds each page to the host's fragment manager under the tag "f" plus the item id.
 */
package app.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public abstract class FragmentTabAdapter extends FragmentStateAdapter {

  private final FragmentManager childFragmentManager;

  public FragmentTabAdapter(Fragment fragment) {
    super(fragment);
    this.childFragmentManager = fragment.getChildFragmentManager();
  }

  public FragmentTabAdapter(FragmentActivity fragmentActivity) {
    super(fragmentActivity);
    this.childFragmentManager = fragmentActivity.getSupportFragmentManager();
  }

  @Override
  public Fragment createFragment(int position) {
    return createFragmentAt(position);
  }

  protected abstract Fragment createFragmentAt(int position);

  public Fragment findFragmentAt(int index) {
    // With the default getItemId, position 2 gives tag "f2"; the lookup returns null if that page
    // has not been created yet or was removed.
    final String tag = "f" + getItemId(index);
    return childFragmentManager.findFragmentByTag(tag);
  }
}
