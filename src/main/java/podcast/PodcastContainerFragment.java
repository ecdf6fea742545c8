/*
 * Hosts exactly one child fragment in IdRes.container. It uses the channel list when the stored
 * podcast list is non-empty, and otherwise the fragment from
 * PlayerFragmentHolder.getStationTabFragment().
 */
package podcast;

import res.LayoutIds;
import res.IdRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvalia.app.youtube.api.util.YTStoreHelper;
import com.galvalia.music.base.util.PlayerFragmentHolder;
import com.google.android.gms.common.util.CollectionUtils;

import app.base.LazyLoadFragment;

public class PodcastContainerFragment extends LazyLoadFragment {
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentPodcastContainer, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Fragment fragment;
        if (!CollectionUtils.isEmpty(YTStoreHelper.getPodcastList())) {
            fragment = new PodcastChannelListFragment();
        } else {
            fragment = PlayerFragmentHolder.getStationTabFragment();
        }

        FragmentManager fm = getChildFragmentManager();
        // When the child manager already holds a fragment in the container, for example one
        // restored after recreation, nothing is added. This stops a second child from stacking on
        // top, and the fragment chosen above is simply dropped.
        if (fm.findFragmentById(IdRes.container) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(IdRes.container, fragment);
        ft.commit();
    }
}
