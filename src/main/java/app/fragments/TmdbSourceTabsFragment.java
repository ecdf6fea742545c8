/*
 * Builds one MediaSourceFragment tab per media source. A default source with id 0 comes first,
 * then one tab for each source in the media source cache. Each fragment receives its source id and
 * its tab title in its arguments. Titles come from getTabTitles, and page i+1 takes title i+1, so
 * pages and titles line up as long as getMediaSources returns the same list on each call.
 */
package app.fragments;

import app.library.ui2.MediaSourceFragment;
import app.res.AppLayouts;
import app.res.AppStrings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.model.TmdbMediaSourceInfo;
import com.mpplay.tmdb.util.TmdbCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class TmdbSourceTabsFragment extends BaseTabFragment {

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
            args.putInt("mediaSourceId", 0);
            // getTabTitles is called again for each page and re-reads the cache every time.
            args.putString("title", getTabTitles()[0]);
            Fragment fragment = new MediaSourceFragment();
            fragment.setArguments(args);
            fragments.add(fragment);
        }

        List<TmdbMediaSourceInfo> mediaSources = TmdbCacheHelper.getMediaSources();
        if (!CollectionUtils.isEmpty(mediaSources)) {
            // With two cached sources, A with id 5 and B with id 9, the pages are default (0), A
            // (5) and B (9), titled default, A and B.
            for (int i = 0; i < mediaSources.size(); ++i) {
                {
                    TmdbMediaSourceInfo mediaSourceInfo = mediaSources.get(i);
                    Bundle args = new Bundle();
                    args.putInt("mediaSourceId", mediaSourceInfo.id);
                    args.putString("title", getTabTitles()[i + 1]);
                    Fragment fragment = new MediaSourceFragment();
                    fragment.setArguments(args);
                    fragments.add(fragment);
                }
            }
        }
        return fragments;
    }

    @Override
    protected int getLayoutResId() {
        return AppLayouts.fragment_tmdb_source_tabs;
    }

    @Override
    protected String[] getTabTitles() {
        List<String> titles = new ArrayList<>();
        // The default title is always at index 0, which is why createFragments reads source titles
        // at i + 1.
        titles.add(getString(AppStrings.default_media_source));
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
