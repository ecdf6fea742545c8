package app.init.tasks2;

import android.content.Context;

import app.music.metadata.TrackUpdater;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;
import player.ParseListenerAdapter;

class ParseListenerInitTask extends InitTask {
    public ParseListenerInitTask(Context context) {
        super(context);

        // The listener is attached in the constructor, not in run(), and only in the main process;
        // run() does nothing.
        if (ThreadUtils.isMainProcess(context)) {
            MediaPlayer.getInstance().addParseListener(new ParseListenerAdapter() {
                @Override
                public void onParseSuccess(MusicItemInfo itemInfo) {
                    // Each item the player starts counts as a play (Recently and Most played read
                    // play_count), except in incognito mode. The play is recorded before the sync
                    // starts: both save the item's row, and a row saved during the sync replaced
                    // the one it was recognizing.
                    TaskExecutor.execute(() -> {
                        if (!MediaPlayer.isIncognito()) {
                            MediaRecordDb.recordPlay(Framework.getContext(), itemInfo);
                        }
                        // Uses the Framework context, not the task's own context.
                        TrackUpdater.syncInBackground(Framework.getContext(), itemInfo);
                    }, true);
                }
            });
        }
    }

    @Override
    protected void run(TaskRuntime runtime) {
    }

    @Override
    protected boolean isRequired() {
        return false;
    }
}
