package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.elrelor.R;

/**
 * Says that some of the imported playlists were in the library already and were kept once.
 */
public class DuplicatePlaylistDialog extends AlertDialog {
    public DuplicatePlaylistDialog(Context context) {
        super(context);
        setTitle(R.string.duplicate_playlist_title);
        setMessage(context.getString(R.string.duplicate_playlist_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> dismiss());
    }
}
