/*
 * Delete listener for the file-action dialog that keeps the music item menu dialog it was built
 * for in a public field.
 */
package app.dialog2;

import com.mpplay.tmdb.ui.dialog.TmdbFileActionDlg;

public final class FileDeleteForwarder implements TmdbFileActionDlg.OnDeletedListener {
    public final MusicItemMenuDialog target;

    public FileDeleteForwarder(MusicItemMenuDialog dialog) {
        this.target = dialog;
    }
}
