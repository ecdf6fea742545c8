/*
 * Supplies one MediaItemFragment per wrapper to a ViewPager through FragmentStatePagerAdapter. It
 * reports page changes to a listener together with the selected fragment. The report is made from
 * setPrimaryItem, at most once per newly reached position, and only after the fragment reports
 * itself registered.
 */
package app.ui.adapter2;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;

import java.util.List;

import app.instagram.fragment.MediaItemFragment;

public class InsStoryPagerAdapter extends FragmentStatePagerAdapter {

    private List<InsItemWrapper> wrappers;
    private OnPageSelectedListener listener;

    /**
     * The last position reported to the listener. A value of -1 means nothing has been reported
     * yet, so the first valid position always differs from it.
     */
    private int selectedPosition = -1;

    public InsStoryPagerAdapter(FragmentManager fm, List<InsItemWrapper> wrappers, OnPageSelectedListener listener) {
        super(fm);
        this.wrappers = wrappers;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return MediaItemFragment.newInstance(wrappers.get(position));
    }

    @Override
    public int getCount() {
        return wrappers.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager treat every fragment as gone after
        // notifyDataSetChanged, so all pages are rebuilt from the current list.
        return POSITION_NONE;
    }

    public List<InsItemWrapper> getWrappers() {
        return wrappers;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Repeated setPrimaryItem calls for an already reported position are ignored.
        if (selectedPosition == position) {
            return;
        }

        MediaItemFragment fragment = (MediaItemFragment) object;
        // The position is recorded only after a report. If the fragment is not registered yet, a
        // later call for the same position tries again.
        if (listener != null && fragment.isRegistered()) {
            // An empty list reports -1 instead of the position.
            listener.onPageSelected(wrappers.size() == 0 ? -1 : position, fragment);
            selectedPosition = position;
        }
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position, MediaItemFragment fragment);
    }
}
