/*
 * Runs a one-time cleanup of the artist and album tables, followed by a full metadata update,
 * guarded by the "key_convert_apple" preference flag. It returns early unless the music library is
 * supported, the network is up and the flag still reads true. It clears the flag only after both
 * steps finish.
 */
package app.init.tasks2;

import android.content.Context;

import app.music.metadata.AutoRecognizeHelper;
import com.torlabex.download.engine.db.AlbumTable;
import com.torlabex.download.engine.db.ArtistTable;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.library.base.init.InitTask;

class AppleConvertTask extends InitTask {
    public AppleConvertTask(Context context) {
        super(context);
    }

    /**
     * Drops artist and album rows that have no name or no url.
     */
    private void clearStaleRows() {
        context.getContentResolver().delete(
                ArtistTable.contentUri,
                "name is null or artist_url is null", null);
        context.getContentResolver().delete(
                AlbumTable.contentUri,
                "name is null or album_url is null", null);
    }

    @Override
    protected void run(TaskRuntime runtime) {
        if (!Framework.getConfig().supportMusicLibrary()) {
            return;
        }

        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }

        if (!SharePreferenceManager.showGuide("key_convert_apple", true)) {
            return;
        }

        clearStaleRows();
        AutoRecognizeHelper.updateAllMetadata(context);
        // Set last, so an early return or an exception in the steps above leaves the flag true,
        // and the work is tried again on a later run.
        SharePreferenceManager.markGuide("key_convert_apple", false);
    }

    @Override
    protected boolean isRequired() {
        return true;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
