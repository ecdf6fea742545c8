package com.mpplay.tmdb.ui.dialog;

/**
 * The media library's file actions; callers hand in who hears of a deletion.
 */
public class TmdbFileActionDlg {
    public interface OnDeletedListener {
        default void onDeleted() {
        }
    }
}
