/*
 * Wraps a MusicItemMenuDialog2 as a TmdbFileActionDlg.OnDeletedListener and exposes it through the
 * public final target field.
 */
package app.dialog2;

import com.mpplay.tmdb.ui.dialog.TmdbFileActionDlg;

public final class DeletedListenerAdapter implements TmdbFileActionDlg.OnDeletedListener {
  public final MusicItemMenuDialog2 target;

  public DeletedListenerAdapter(MusicItemMenuDialog2 target) {
    this.target = target;
  }

}
