/*
 * Registers seven parse engines with ParserFactory under fixed string keys when the task runs. In
 * the main process it also registers a receiver for the metadata-changed broadcast named in the
 * filter. The receiver only logs the id, track and artist extras; nothing is stored or passed on.
 */
package app.init.tasks2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torlabex.download.engine.parse.ParserFactory;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;

import appleparser.AppleParseEngine;
import cnparser.MiguParseEngine;
import cnparser.NetEaseParseEngine;
import cnparser.QQMusicParseEngine;
import spotifyparser.SpotifyParseEngine;
import tidalparser.TidalParseEngine;
import ytparser.YTListParseEngine;

class RegisterParseTask extends InitTask {
    public RegisterParseTask(Context context) {
        super(context);
    }

    @Override
    protected void run(InitTask.TaskRuntime runtime) {
        // register the music parse engines
        ParserFactory.registerParseEngine("spotify", new SpotifyParseEngine());
        ParserFactory.registerParseEngine("apple", new AppleParseEngine());
        ParserFactory.registerParseEngine("tidal", new TidalParseEngine());
        ParserFactory.registerParseEngine("QQMusic", new QQMusicParseEngine());
        ParserFactory.registerParseEngine("NetEase", new NetEaseParseEngine());
        ParserFactory.registerParseEngine("migu", new MiguParseEngine());
        ParserFactory.registerParseEngine("ytlist", new YTListParseEngine());

        // The engines are registered in every process; only the receiver is limited to the main
        // process.
        if (ThreadUtils.isMainProcess(context)) {
            SpotifyMetadataReceiver receiver = new SpotifyMetadataReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.spotify.music.metadatachanged");
            // With RECEIVER_NOT_EXPORTED, the platform delivers to this receiver only broadcasts
            // sent from within this app.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public String getName() {
        return "RegisterParseTask";
    }


    @Override
    protected boolean isRequired() {
        return true;
    }

    private static class SpotifyMetadataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.spotify.music.metadatachanged")) {
                String spotifyId = intent.getStringExtra("id");
                String artistName = intent.getStringExtra("artist");
                // A missing extra comes back from getStringExtra as null and is logged as the text
                // "null".
                SLogger.d("receive spotify metadata, id: " + spotifyId +
                        ", track: " + intent.getStringExtra("track") + ". artist: " + artistName);
            }
        }
    }
}
