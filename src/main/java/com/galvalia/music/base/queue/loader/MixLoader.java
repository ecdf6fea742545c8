package com.galvalia.music.base.queue.loader;

import com.galvalia.app.youtube.api.model.YTPageData;
import com.torlabex.download.engine.db.MusicItemInfo;

/**
 * One page of the music mixed from a seed song; a null page info asks for the first page.
 */
interface MixLoader {
    YTPageData<MusicItemInfo> loadMixMusicList(YTPageData.PageInfo pageInfo);
}
