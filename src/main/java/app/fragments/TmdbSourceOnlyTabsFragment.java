package app.fragments;

import app.media.list.TmdbFolderFragment;
import app.res.AppLayouts;
import app.res.AppStrings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.model.TmdbMediaSourceInfo;
import com.mpplay.tmdb.util.TmdbCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class TmdbSourceOnlyTabsFragment extends BaseTabFragment {

    @Override
    protected boolean isFixedTabMode() {
        return true;
    }

    @Override
    protected boolean isUserInputEnabled() {
        return true;
    }

    @Override
    protected List createFragments() {
        List fragments = new ArrayList();
        {
            Bundle args = new Bundle();
            // Id 0 marks the offline videos tab, which is always first.
            args.putInt("mediaSourceId", 0);
            Fragment fragment = new TmdbFolderFragment();
            fragment.setArguments(args);
            fragments.add(fragment);
        }

        List<TmdbMediaSourceInfo> mediaSources = TmdbCacheHelper.getMediaSources();
        if (!CollectionUtils.isEmpty(mediaSources)) {
            for (TmdbMediaSourceInfo mediaSourceInfo : mediaSources) {
                // Protected or disabled sources get no tab.
                if (mediaSourceInfo.isProtected || mediaSourceInfo.isDisabled) {
                    continue;
                }
                Bundle args = new Bundle();
                args.putInt("mediaSourceId", mediaSourceInfo.id);
                Fragment fragment = new TmdbFolderFragment();
                fragment.setArguments(args);
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    @Override
    protected int getLayoutResId() {
        return AppLayouts.fragment_tmdb_folder_tabs;
    }

    @Override
    protected String[] getTabTitles() {
        List<String> titles = new ArrayList<>();
        // The offline videos title comes first, then one name for each cached source in cache
        // order, with no source left out.
        titles.add(getString(AppStrings.offline_videos));
        List<TmdbMediaSourceInfo> mediaSources = TmdbCacheHelper.getMediaSources();
        if (!CollectionUtils.isEmpty(mediaSources)) {
            for (TmdbMediaSourceInfo ms : mediaSources) {
                titles.add(ms.name);
            }
        }
        String[] arr = new String[titles.size()];
        titles.toArray(arr);
        return arr;
    }
}
