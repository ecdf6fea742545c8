/*
 * Lists the union of local videos (media_type=0, video_source_id=0, with a file path) and
 * downloads with status 1 or 2 that pass MediaRecordDb's media-type filter for type 0. The base
 * class then adds the hidden filter to the whole union. The empty view is a VideoEmptyView, and
 * the footer's folder entry spans the screen width and opens the media folder screen for type 0.
 */
package app.media.list;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvalia.music.base.ui.MediaFolderActivity;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.music.ui.view.MusicEmptyView;
import com.torlabex.music.ui.view.VideoEmptyView;
import com.dalmelia.lib.uitls.ThreadUtils;

import res.AppIds;
import res.AppLayouts;

public class VideoListFragment extends BaseMediaListFragment {

    private String getDownloadStatusClause() {
        return "download_status in(1,2)";
    }

    private void openMediaFolder(View view) {
        Intent intent = new Intent(getContext(), MediaFolderActivity.class);
        intent.putExtra("mediaType", 0);
        startActivity(intent);
    }

    @Override
    protected View createEmptyView() {
        return new VideoEmptyView(getContext());
    }

    @Override
    protected void onEmptyViewAttached(View emptyView) {
        if (emptyView instanceof MusicEmptyView) {
            ((MusicEmptyView) emptyView).updateUIStatus();
        }
    }

    @Override
    protected View createFooterView() {
        View footerView = LayoutInflater.from(getContext()).inflate(AppLayouts.VIDEO_FOOTER, null);
        View foldView = footerView.findViewById(AppIds.FOLDER_ENTRY);
        ViewGroup.LayoutParams params = foldView.getLayoutParams();
        if (params != null) {
            params.width = ThreadUtils.getScreenWidth(getContext());
            foldView.setLayoutParams(params);
        }
        foldView.setOnClickListener(this::openMediaFolder);
        return footerView;
    }

    @Override
    protected void setupExtraViews(View headerView) {
    }

    @Override
    protected String getBaseSelection() {
        // Produces "(media_type=0 AND video_source_id=0 AND file_path is not null) OR
        // (download_status in(1,2) AND <type filter>)". Each branch has its own parentheses, so
        // the OR joins two complete conditions.
        String sSelection = "media_type=0 AND video_source_id=0 AND file_path is not null";
        sSelection = "(" + sSelection + ")";
        sSelection += " OR ";
        sSelection += "(" + getDownloadStatusClause();
        sSelection += " AND " + MediaRecordDb.buildMediaTypeFilter(0).first;
        sSelection += ")";

        return sSelection;
    }

    @Override
    protected String[] getSelectionArgs() {
        // Only the type filter in the second branch has placeholders, so its arguments are the
        // only ones needed.
        return MediaRecordDb.buildMediaTypeFilter(0).second;
    }
}
