/*
 * Supplies the library's tab pages to BaseTabFragment and picks them from Framework config flags
 * and from whether LinuxEnvironment is ready. In fake-status mode there is a single
 * DownloadedMusicFragment page. Otherwise a DownloadedFragment page comes first, followed by
 * optional music, downloading and failed pages. getTabTitles rebuilds the page list and maps each
 * page's class to a title string, so the titles follow the page order. Swiping between pages is
 * turned off.
 */
package app.fragments;

import app.library.ui2.DownloadedFragment;
import app.library.ui2.DownloadedMusicFragment;
import app.library.ui2.DownloadingFragment;
import app.library.ui2.FailedDownloadFragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

import app.engine.LinuxEnvironment;

import app.res.AppLayouts;
import app.res.AppStrings;

public class LibraryFragment extends BaseTabFragment {

    public LibraryFragment() {
    }

    /**
     * True when smart download is on, or when YTM download is on and the config does not support
     * saving to the phone.
     */
    private boolean showSaveToPhoneTab() {
        if (isSmartDownloadEnabled()) return true;
        if (isYtmDownloadEnabled() && !Framework.getConfig().supportYTSave2Phone()) {
            return true;
        }
        return false;
    }

    /**
     * Both helpers also need LinuxEnvironment to be ready, so a config flag alone never adds a
     * page.
     */
    private boolean isYtmDownloadEnabled() {
        return Framework.getConfig().isYTMDownloadSupport() && LinuxEnvironment.isReady();
    }

    private boolean isSmartDownloadEnabled() {
        return Framework.getConfig().supportSmartDownload() && LinuxEnvironment.isReady();
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();

        // This branch gives one page, so BaseTabFragment hides the tab bar.
        if (Framework.getConfig().isFakeStatus()) {
            Bundle bundle = new Bundle();
            Fragment fragment = new DownloadedMusicFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        } else {
            Bundle localBundle = new Bundle();
            Fragment fragment = new DownloadedFragment();
            fragment.setArguments(localBundle);
            fragments.add(fragment);

            if (showSaveToPhoneTab()) {
                Fragment downloadedMusicFragment = new DownloadedMusicFragment();
                downloadedMusicFragment.setArguments(localBundle);
                fragments.add(downloadedMusicFragment);

            }
            // Example: with smart download and YTM download both ready, the pages are Downloaded,
            // DownloadedMusic, Downloading and Failed, which gives four tabs.
            if (isYtmDownloadEnabled()) {
                Bundle downloadingBundle = new Bundle();
                fragment = new DownloadingFragment();
                fragment.setArguments(downloadingBundle);
                fragments.add(fragment);
            }

            // The failed page follows the same check as the first test in showSaveToPhoneTab, so
            // it never appears without the music page.
            if (isSmartDownloadEnabled()) {
                Bundle failedDownloadingBundle = new Bundle();
                fragment = new FailedDownloadFragment();
                fragment.setArguments(failedDownloadingBundle);
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    @Override
    protected String[] getTabTitles() {
        List<String> titles = new ArrayList<>();
        // A fresh page list is built only to read the classes of its pages; these instances are
        // not shown.
        List<Fragment> fragments = createFragments();
        for (Fragment fragment : fragments) {
            // Titles are appended in page order, one for each check that matches.
            if (fragment instanceof DownloadedMusicFragment) {
                titles.add(getString(AppStrings.titleDownloadedMusic));
            }
            if (fragment instanceof DownloadedFragment) {
                titles.add(getString(AppStrings.titleDownloaded));
            }
            if (fragment instanceof DownloadingFragment) {
                titles.add(getString(AppStrings.titleDownloading));
            }
            if (fragment instanceof FailedDownloadFragment) {
                titles.add(getString(AppStrings.titleFailed));
            }
        }
        // toArray fills the presized array, which has one slot per collected title.
        String[] outputTitles = new String[titles.size()];
        titles.toArray(outputTitles);
        return outputTitles;
    }

    @Override
    protected int getLayoutResId() {
        return AppLayouts.libraryLayout;
    }

    @Override
    protected boolean isUserInputEnabled() {
        // Matches the base default of false, which keeps swiping between library pages off.
        return false;
    }
}
