/*
 * Lists items for one media source whose id and title come from the fragment arguments. The header
 * hides search and cast and sends the folder button to TmdbOtherFolderActivity with the same
 * source id.
 */
package app.library.ui2;

import android.content.Intent;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.galvalia.music.base.ui.TmdbOtherFolderActivity;

import resources.AppIds;

public class MediaSourceFragment extends MusicListFragment {
    private int getMediaSourceId() {
        // getArguments must be non-null; a missing key gives -1, which then flows into both the
        // selection and the folder intent.
        return this.getArguments().getInt("mediaSourceId", -1);
    }

    private void openMediaSourceFolder(View view) {
        Intent intent = new Intent(getContext(), TmdbOtherFolderActivity.class);
        intent.putExtra("mediaSourceId", getMediaSourceId());
        intent.putExtra("mediaType", 2);
        startActivity(intent);
    }

    @Override
    protected void configureHeader(View headerView) {
        View searchButton = headerView.findViewById(AppIds.searchBtn);
        if (searchButton != null) {
            searchButton.setVisibility(View.GONE);
        }
        MediaRouteButton castButton = headerView.findViewById(AppIds.castBtn);
        if (castButton != null) {
            castButton.setVisibility(View.GONE);
        }
        View folderButton = headerView.findViewById(AppIds.folderBtn);
        if (folderButton != null) {
            folderButton.setOnClickListener(this::openMediaSourceFolder);
        }
    }

    @Override
    protected String getTitle() {
        return this.getArguments().getString("title");
    }

    @Override
    protected String getSelection() {
        // The id is concatenated into the SQL text, so getSelectionArgs returns null; for id 7
        // this yields "media_type=2 AND video_source_id=7 AND is_hidden=0 AND src is not null".
        String selection = "media_type=2 AND video_source_id=" + getMediaSourceId();
        return selection + " AND is_hidden=0 AND src is not null";
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }
}
