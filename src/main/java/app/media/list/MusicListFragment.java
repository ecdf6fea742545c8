/*
 * Lists rows with media_type=0 that have a file path and video_source_id=0. When the config does
 * not support saving to the phone, rows whose file path contains the app's package name are also
 * excluded through a LIKE placeholder. The empty view is a VideoEmptyView, and the footer's folder
 * entry spans the screen width and opens the media folder screen for type 0.
 */
package app.media.list;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvalia.music.base.ui.MediaFolderActivity;
import com.torlabex.music.ui.view.MusicEmptyView;
import com.torlabex.music.ui.view.VideoEmptyView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import res.AppIds;
import res.AppLayouts;

public class MusicListFragment extends BaseMediaListFragment {

    /**
     * Inverts the config flag. Both getBaseSelection and getSelectionArgs call it, so the
     * placeholder and its argument appear together or not at all.
     */
    private boolean isYtSaveUnsupported() {
        return !Framework.getConfig().supportYTSave2Phone();
    }

    private void openMediaFolder(View view) {
        Intent intent = new Intent(getContext(), MediaFolderActivity.class);
        intent.putExtra("mediaType", 0);
        startActivity(intent);
    }

    @Override
    protected View createEmptyView() {
        // The list holds the phone's videos (media_type=0, its footer opens the video folders).
        return new VideoEmptyView(getContext());
    }

    @Override
    protected void onEmptyViewAttached(View emptyView) {
        // Only a MusicEmptyView gets its status refreshed; any other view is left alone.
        if (emptyView instanceof MusicEmptyView) {
            ((MusicEmptyView) emptyView).updateUIStatus();
        }
    }

    @Override
    protected View createFooterView() {
        // The folder entry is widened to the screen width, a step skipped when it has no layout
        // params.
        View footerView = LayoutInflater.from(getContext()).inflate(AppLayouts.MUSIC_FOOTER, null);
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
    protected String getBaseSelection() {
        String sSelection = "media_type=0 AND file_path is not null";
        sSelection += " AND video_source_id=0";
        if (isYtSaveUnsupported()) {
            // Pairs with the single argument from getSelectionArgs, of the form "%" + package name
            // + "%", which matches any path containing the package name.
            sSelection += " AND file_path not like ?";
        }

        return sSelection;
    }

    @Override
    protected String[] getSelectionArgs() {
        if (isYtSaveUnsupported()) {
            return new String[] {
                    "%" + getContext().getPackageName() + "%",
            };
        }
        // No placeholder in the selection, so no arguments.
        return null;
    }
}
