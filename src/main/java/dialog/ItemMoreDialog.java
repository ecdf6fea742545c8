package dialog;

import android.content.Context;

import com.elrelor.R;
import com.galvalia.app.youtube.api.model.YTMPItem;
import com.galvalia.music.base.util.YTMusicLibrary;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.queue.PlayQueueManager;

import app.dialog.ListPickerDialog;

/** More actions for a podcast episode: save it to the library or take it out, or play it next. */
public class ItemMoreDialog extends ListPickerDialog {
    public ItemMoreDialog(Context context, YTMPItem item) {
        super(context, new String[]{
                        context.getString(YTMusicLibrary.isMusicSaved(context, item.convert2MusicItemInfo()) ? R.string.yt_option_unsave : R.string.yt_option_save),
                        context.getString(R.string.yt_option_play_next)},
                new int[]{0, 1}, -1);
        setOnPickListener(pair -> {
            MusicItemInfo info = item.convert2MusicItemInfo();
            if ((Integer) pair.second == 0) {
                YTMusicLibrary.setMusicSaved(context, info, !YTMusicLibrary.isMusicSaved(context, info));
            } else {
                PlayQueueManager.getInstance().addNext(info);
            }
        });
    }
}
