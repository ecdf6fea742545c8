/*
 * Lists downloaded media with a custom empty view, a footer that opens MediaFolderActivity, and a
 * header whose cast button is hidden. getSelection joins two groups with OR: rows with a file path
 * and video_source_id 0, and rows whose download status matches completedSelection combined with
 * the media-type filter from MusicDbHelper.
 */
package app.library.ui2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvalia.music.base.ui.MediaFolderActivity;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.music.ui.view.MusicEmptyView;
import com.dalmelia.lib.uitls.ThreadUtils;

import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;

public class DownloadedFragment extends MusicListFragment {
    private String completedSelection() {
        return "download_status in(1,2)";
    }

    private void openFolderList(View view) {
        Intent intent = new Intent(getContext(), MediaFolderActivity.class);
        intent.putExtra("mediaType", 2);
        startActivity(intent);
    }

    @Override
    protected View createEmptyView() {
        return new MusicEmptyView(getContext());
    }

    @Override
    protected View createFooterView() {
        // Inflated without a parent, so the folder entry's width is set explicitly to the screen
        // width whenever it has layout params.
        View footerView = LayoutInflater.from(getContext()).inflate(AppLayouts.folderFooterLayout, null);

        View folderViewLayout = footerView.findViewById(AppIds.folderEntryView);
        ViewGroup.LayoutParams layoutParams = folderViewLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ThreadUtils.getScreenWidth(getContext());
            folderViewLayout.setLayoutParams(layoutParams);
        }
        folderViewLayout.setOnClickListener(this::openFolderList);
        return footerView;
    }

    @Override
    protected void onEmptyViewAttached(View view) {
        // Only a MusicEmptyView gets its status refreshed; any other view is left as it is.
        if (view instanceof MusicEmptyView) {
            ((MusicEmptyView) view).updateUIStatus();
        }
    }

    @Override
    protected void configureHeader(View headerView) {
        View screencastTitleView = headerView.findViewById(AppIds.castBtn);
        if (screencastTitleView != null) {
            screencastTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getTitle() {
        return getString(AppStrings.downloadedTitle);
    }

    @Override
    protected String getSelection() {
        // Only the filter's first part holds placeholders, so getSelectionArgs returns just its
        // second part; for example, if the filter were "x=?" with one argument, the full string
        // would end in "AND x=?)" and need exactly that one argument.
        return "(media_type=2 AND video_source_id=0 AND file_path is not null) OR (" + completedSelection() + " AND " + MusicDbHelper.buildMediaTypeFilter(2).first + ")";
    }

    @Override
    protected String[] getSelectionArgs() {
        return MusicDbHelper.buildMediaTypeFilter(2).second;
    }
}
