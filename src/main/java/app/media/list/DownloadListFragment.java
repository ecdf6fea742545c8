/*
 * Lists rows with download_status=1 that also pass MediaRecordDb's media-type filter for type 0.
 * It hides the header's folder button, and the empty view's button opens search with an empty
 * query.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;

import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MediaRecordDb;

import res.AppIds;
import res.AppLayouts;

public class DownloadListFragment extends BaseMediaListFragment {

    private void openMusicSettings(View view) {
        MusicUtils.openSearchIfSupported(getContext(), "");
    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getContext()).inflate(AppLayouts.DOWNLOAD_EMPTY_VIEW, null);
        // The empty layout must contain this button, because the lookup result is used without a
        // null check.
        emptyView.findViewById(AppIds.EMPTY_ACTION_BUTTON).setOnClickListener(this::openMusicSettings);
        return emptyView;
    }

    @Override
    protected void setupExtraViews(View headerView) {
        // No null check here, so the header layout must have a folder button.
        headerView.findViewById(AppIds.FOLDER_BUTTON).setVisibility(View.GONE);
    }

    @Override
    protected String getBaseSelection() {
        // The SQL fragment comes from the first half of the filter pair, and getSelectionArgs
        // supplies the matching arguments from its second half.
        String sSelection = "download_status=1 AND ";
        sSelection += MediaRecordDb.buildMediaTypeFilter(0).first;

        return sSelection;
    }

    @Override
    protected String[] getSelectionArgs() {
        return MediaRecordDb.buildMediaTypeFilter(0).second;
    }
}
