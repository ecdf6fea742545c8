/*
 * Turns a song's track and artist names into a query and starts an asynchronous song search. It
 * then blocks until the callback fires or the wait times out, and returns the matched id.
 */
package ytmusic;

import com.galvalia.app.youtube.api.model.YTMItem;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.util.MusicApiHelper;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import musicres.MusicStrings;

public abstract class SongVideoLookup {

    public static String findVideoId(final TSongInfo songInfo) {
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element holder so the anonymous listener can hand its result back; it stays null on
        // error or timeout.
        final String[] ids = new String[1];
        String query = Framework.getContext().getString(MusicStrings.songQueryFormat, songInfo.trackName, songInfo.artistName);
        MusicApiHelper.searchAndMatch(YTMItem.YTMItemType.SONG, query, new YTReqListener() {
            public void onItem(YTMItem ytmItem) {
                ids[0] = ytmItem.id;
                latch.countDown();
            }

            @Override
            public void onError(String apiName, int errCode, String errInfo) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                // Success is routed through onItem, so the result must be a YTMItem or the cast
                // throws.
                onItem((YTMItem) result);
            }
        });
        // Waits at most 10 seconds for the search result
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        // Null when the search failed, timed out or the wait was interrupted.
        return ids[0];
    }

}
