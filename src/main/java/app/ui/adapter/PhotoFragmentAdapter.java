/*
 * Pages a ViewPager2 through image URLs, creating one ImagePreviewFragment for the URL at each
 * position. URLs are only ever appended, through addUrls, which keeps duplicates and sends no
 * change notification.
 */
package app.ui.adapter;

import app.player.fragment.ImagePreviewFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragmentAdapter extends FragmentStateAdapter {
    private ArrayList<String> fragmentUrls = new ArrayList<>();

    public PhotoFragmentAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        return ImagePreviewFragment.newInstance(fragmentUrls.get(position));
    }

    @Override
    public int getItemCount() {
        return fragmentUrls.size();
    }

    public void addUrls(List<String> urls) {
        fragmentUrls.addAll(urls);
    }
}
