/*
 * Parse listener that, after each successful parse, hands subtitle auto-matching for the item to
 * TaskExecutor, using the context of the AppInitModule it was created with.
 */
package app.init.tasks2;

import app.player.SubtitleHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.uitls.TaskExecutor;
import player.ParseListenerAdapter;

class ParseSuccessListener extends ParseListenerAdapter {
    final AppInitModule module;

    ParseSuccessListener(AppInitModule module) {
        this.module = module;
    }

    private void saveParsedInfo(MusicItemInfo itemInfo) {
        SubtitleHelper.autoMatchSubtitle(module.context, itemInfo);
    }

    @Override
    public void onParseSuccess(MusicItemInfo itemInfo) {
        TaskExecutor.execute(() -> saveParsedInfo(itemInfo), true);
    }
}
