/*
 * Empty implementation of every ParseListener callback, so a subclass overrides only the ones it
 * needs.
 */
package player;

import com.torlabex.download.engine.db.MusicItemInfo;

public abstract class ParseListenerAdapter implements ParseListener {
    @Override
    public void onParseStart(MusicItemInfo playItemInfo) {

    }

    @Override
    public void onParseSuccess(MusicItemInfo playItemInfo) {

    }

    @Override
    public void onParseFail(MusicItemInfo playItemInfo, int errorCode) {

    }
}
