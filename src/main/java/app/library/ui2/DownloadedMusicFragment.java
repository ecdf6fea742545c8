/*
 * Configures the shared paged music list to show downloaded audio. It supplies a database filter
 * on media type, file path and video source, and adds a path exclusion when the config turns off
 * saving to the phone; the filter and its argument array read the same config check so their
 * placeholder counts match. It also hides the cast button in the header and adds a full-width
 * footer button that opens the local media folder.
 */
package app.library.ui2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvalia.music.base.ui.MediaFolderActivity;
import com.torlabex.music.ui.view.MusicEmptyView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;

public class DownloadedMusicFragment extends MusicListFragment {
    private boolean isSaveToPhoneDisabled() {
        // Read fresh on each call, so getSelection and getSelectionArgs agree only while this
        // config value stays the same between the two calls.
        return !Framework.getConfig().supportYTSave2Phone();
    }

    private void openLocalFolder(View v) {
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
        View footer = LayoutInflater.from(getContext()).inflate(AppLayouts.layout_song_list_footer, null);
        View localFolder = footer.findViewById(AppIds.local_folder_btn);
        // The width is forced to the screen width only when the button already has layout params;
        // otherwise it keeps its inflated size.
        ViewGroup.LayoutParams lp = localFolder.getLayoutParams();
        if (lp != null) {
            lp.width = ThreadUtils.getScreenWidth(getContext());
            localFolder.setLayoutParams(lp);
        }
        localFolder.setOnClickListener(v -> openLocalFolder(v));
        return footer;
    }

    @Override
    protected void configureHeader(View topView) {
        View castButton = topView.findViewById(AppIds.media_route_btn);
        if (castButton != null) {
            castButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getTitle() {
        return getString(AppStrings.downloaded);
    }

    @Override
    protected String getSelection() {
        String selection = "video_source_id" + "=0";
        String baseSelection = "media_type=2" + " AND " + "file_path" + " is not null";
        // The clauses are joined in a fixed order. With saving disabled the result is
        // "media_type=2 AND file_path is not null AND video_source_id=0 AND file_path not like ?",
        // with one placeholder.
        selection = baseSelection + " AND " + selection;
        if (isSaveToPhoneDisabled()) {
            selection = selection + " AND " + "file_path" + " not like ?";
        }
        return selection;
    }

    @Override
    protected String[] getSelectionArgs() {
        // Stays null when saving is allowed, which matches the selection that then has no
        // placeholder.
        String selectionArgs[] = null;
        if (isSaveToPhoneDisabled()) {
            selectionArgs = new String[1];
            // The percent wildcards on both sides make the LIKE match any path that contains the
            // package name anywhere, so those rows are excluded.
            selectionArgs[0] = "%" + getContext().getPackageName() + "%";
        }
        return selectionArgs;
    }

    @Override
    protected void onEmptyViewAttached(View emptyView) {
        // The type check keeps this hook harmless if another kind of empty view is ever attached.
        if (emptyView instanceof MusicEmptyView) {
            MusicEmptyView emptyHeader = (MusicEmptyView) emptyView;
            emptyHeader.updateUIStatus();
        }
    }
}
