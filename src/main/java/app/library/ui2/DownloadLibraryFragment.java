/*
 * Tab container for the library screen with four pages, built in createFragments, whose titles
 * come from a string array resource and whose tabs are not in fixed mode. onFabClicked picks the
 * floating action by the pager's current page index: page 0 clears items through
 * MusicDbHelper.cleanupTemporaryItems, and pages 1 to 3 open the link input dialog with modes 1, 0
 * and 2 respectively.
 */
package app.library.ui2;

import app.fragments.BaseTabFragment;
import app.ui.library.OfflineTracksFragment;


import com.torlabex.download.engine.db.MusicDbHelper;

import java.util.ArrayList;
import java.util.List;

import com.galvalia.music.base.util.LinkInputDialogHelper;

import resources.AppArrays;

public class DownloadLibraryFragment extends BaseTabFragment {
    private void openLocalImport() {
        LinkInputDialogHelper.showLinkInputDialog(getContext(), 0);
    }

    private void openWebImport() {
        LinkInputDialogHelper.showLinkInputDialog(getContext(), 2);
    }

    private void openLinkImport() {
        LinkInputDialogHelper.showLinkInputDialog(getContext(), 1);
    }

    private void clearCompleted() {
        MusicDbHelper.cleanupTemporaryItems(getContext(), 2);
    }

    @Override
    protected boolean isFixedTabMode() {
        return false;
    }

    @Override
    protected List createFragments() {
        // Order matters: the page index read in onFabClicked and the title array both follow this
        // order.
        List fragments = new ArrayList();
        fragments.add(new RecentPlayedFragment());
        fragments.add(new MusicLibraryFragment());
        fragments.add(new DownloadedMusicFragment());
        fragments.add(new OfflineTracksFragment());
        return fragments;
    }

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(AppArrays.downloadTabTitles);
    }

    public void onFabClicked() {
        switch (this.pager.getCurrentItem()) {
            case 0:
                clearCompleted();
                return;
            case 1:
                openLinkImport();
                return;
            case 2:
                openLocalImport();
                return;
            case 3:
                openWebImport();
                return;
            default:
                return;
        }
    }
}
