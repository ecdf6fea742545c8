/*
 * Lists rows with media_type=0 for one video source id passed in the fragment arguments, requiring
 * a non-null src and tb_id=0. Rows are kept even without a local file. The header's settings and
 * cast buttons are hidden, and the folder button opens TmdbOtherFolderActivity for the same source
 * id.
 */
package app.media.list;

import android.content.Intent;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.galvalia.music.base.ui.TmdbOtherFolderActivity;
import com.torlabex.download.engine.db.MusicItemInfo;

import res.AppIds;

public class TmdbFolderFragment extends BaseMediaListFragment {

    private int getMediaSourceId() {
        // Reads the fragment arguments, which must be set, and returns -1 when the key is absent.
        return getArguments().getInt("mediaSourceId", -1);
    }

    private void openTmdbFolder(View view) {
        Intent intent = new Intent(getContext(), TmdbOtherFolderActivity.class);
        intent.putExtra("mediaSourceId", getMediaSourceId());
        startActivity(intent);
    }

    @Override
    protected void setupExtraViews(View headerView) {
        View settingsView = headerView.findViewById(AppIds.SETTINGS_BUTTON);
        if (settingsView != null) {
            settingsView.setVisibility(View.GONE);
        }

        MediaRouteButton routeButton = headerView.findViewById(AppIds.ROUTE_BUTTON);
        if (routeButton != null) {
            routeButton.setVisibility(View.GONE);
        }

        View folderView = headerView.findViewById(AppIds.FOLDER_BUTTON);
        if (folderView != null) {
            folderView.setOnClickListener(this::openTmdbFolder);
        }
    }

    @Override
    protected String getBaseSelection() {
        // The id is placed straight into the SQL because there are no selection arguments.
        // is_hidden=0 appears here and again once buildSelection wraps this string.
        String sSelection = "media_type=0 AND video_source_id=" + getMediaSourceId();
        sSelection += " AND is_hidden=0";
        sSelection += " AND src is not null";
        sSelection += " AND tb_id=0";
        return sSelection;
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected boolean isMissingFile(MusicItemInfo mii) {
        return false;
    }
}
