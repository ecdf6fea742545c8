/*
 * Lists items with download_status 1 under the shared media-type filter, with a header whose
 * folder button is hidden and an empty view whose action button opens search.
 */
package app.library.ui2;

import android.view.LayoutInflater;
import android.view.View;

import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MusicDbHelper;

import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;

public class DownloadingFragment extends MusicListFragment {
    private void openSearch(View view) {
        MusicUtils.openSearch(getContext());
    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getContext()).inflate(AppLayouts.downloadingEmptyLayout, null);
        // The empty layout must contain emptyActionBtn, since a null result here would throw.
        emptyView.findViewById(AppIds.emptyActionBtn).setOnClickListener(this::openSearch);
        return emptyView;
    }

    @Override
    protected void configureHeader(View headerView) {
        // The header must contain folderBtn, as the result is used without a null check.
        headerView.findViewById(AppIds.folderBtn).setVisibility(View.GONE);
    }

    @Override
    protected String getTitle() {
        return getString(AppStrings.downloadingTitle);
    }

    @Override
    protected String getSelection() {
        // Arguments come only from the filter pair, since the status test is a literal.
        return "download_status=1 AND " + MusicDbHelper.buildMediaTypeFilter(2).first;
    }

    @Override
    protected String[] getSelectionArgs() {
        return MusicDbHelper.buildMediaTypeFilter(2).second;
    }
}
