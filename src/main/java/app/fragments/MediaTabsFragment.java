/*
 * Builds the media tab pages and their matching titles for the base tab fragment, choosing which
 * pages exist from config flags and LinuxEnvironment readiness. createFragments decides the set
 * and order of pages. getTabTitles rebuilds that same list and maps each page type to a string, so
 * titles line up with pages only while the flags give the same answer on both calls.
 */
package app.fragments;

import android.os.Bundle;

import app.engine.LinuxEnvironment;
import app.media.list.DownloadListFragment;
import app.media.list.MusicListFragment;
import app.media.list.VideoListFragment;
import app.res.AppLayouts;
import app.res.AppStrings;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

public class MediaTabsFragment extends BaseTabFragment {
    @Override
    protected boolean isUserInputEnabled() {
        return false;
    }

    /**
     * With fake status on, only a music page is returned; otherwise video is always first, then
     * music, then download, each present only when its own check passes.
     */
    @Override
    protected List createFragments() {
        List fragments = new ArrayList();
        if (Framework.getConfig().isFakeStatus()) {
            Bundle args = new Bundle();
            MusicListFragment fragment = new MusicListFragment();
            fragment.setArguments(args);
            fragments.add(fragment);
            return fragments;
        }

        Bundle args = new Bundle();
        VideoListFragment videoFragment = new VideoListFragment();
        videoFragment.setArguments(args);
        fragments.add(videoFragment);

        // The video and music pages get the same Bundle instance, while the download page gets a
        // new one.
        if (canSaveYtToPhone()) {
            MusicListFragment audioFragment = new MusicListFragment();
            audioFragment.setArguments(args);
            fragments.add(audioFragment);
        }

        if (isYtbDownloadAvailable()) {
            args = new Bundle();
            DownloadListFragment downloadListFragment = new DownloadListFragment();
            downloadListFragment.setArguments(args);
            fragments.add(downloadListFragment);
        }
        return fragments;
    }

    /**
     * True only when download support is on, the Linux environment is ready, and
     * supportYTSave2Phone() reports false.
     */
    private boolean canSaveYtToPhone() {
        return isYtbDownloadAvailable() && !Framework.getConfig().supportYTSave2Phone();
    }

    private boolean isYtbDownloadAvailable() {
        return Framework.getConfig().isYTBDownloadSupport() && LinuxEnvironment.isReady();
    }

    @Override
    protected int getLayoutResId() {
        return AppLayouts.fragment_media_tabs;
    }

    @Override
    protected String[] getTabTitles() {
        List<String> titles = new ArrayList<>();
        // New fragment instances are built here only to read their types, so the title order
        // follows createFragments; for example, download available with supportYTSave2Phone false
        // gives video, music, download.
        List fragments = createFragments();
        for (Object fragment : fragments) {
            if (fragment instanceof MusicListFragment) {
                titles.add(getString(AppStrings.music));
            }
            if (fragment instanceof VideoListFragment) {
                titles.add(getString(AppStrings.video));
            }
            if (fragment instanceof DownloadListFragment) {
                titles.add(getString(AppStrings.download));
            }
        }

        String[] tabTitles = new String[titles.size()];
        titles.toArray(tabTitles);
        return tabTitles;
    }
}
