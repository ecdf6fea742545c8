/*
 * Callbacks for the start, success or failure of parsing a media item, with an error code on
 * failure.
 */
package player;

import com.torlabex.download.engine.db.MusicItemInfo;

public interface ParseListener {
    void onParseStart(MusicItemInfo playItemInfo);
    void onParseSuccess(MusicItemInfo playItemInfo);
    void onParseFail(MusicItemInfo playItemInfo, int errorCode);
}
