/*
 * Declares the single operation that turns one media item into its list of chapters.
 */
package app.chapter;

import com.torlabex.download.engine.db.ChapterItemInfo;
import com.torlabex.download.engine.db.MusicItemInfo;

import java.util.List;

interface ChapterExtractor {

    List<ChapterItemInfo> extractChapters(MusicItemInfo musicItemInfo);
}
