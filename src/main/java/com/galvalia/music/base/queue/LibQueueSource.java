/*
 * Plays tracks from the local music database chosen by a stored selection, optionally shuffled. An
 * optional anchor track gets a mix loader that supplies an online mix queue when the API
 * parameters and library config allow it.
 */
package com.galvalia.music.base.queue;

import android.content.Intent;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.queue.loader.MusicMixQueueLoader;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class LibQueueSource extends DefaultSourceQueue implements Serializable {

    /**
     * Query selection, arguments, sort type and shuffle flag, kept Serializable along with the
     * source.
     */
    public static class LibSelection implements Serializable {
        public String selection;
        public String[] selectionArgs;
        public int sortType;
        public boolean shuffle;
    }

    private LibQueueLoader mLibQueueLoader;
    private MusicMixQueueLoader mMixLoader;
    private String mName;

    /**
     * Inner, non-static class so it can read the outer mMixLoader to find the anchor.
     */
    private class LibQueueLoader implements Serializable {

        private LibSelection libSelection;

        public LibQueueLoader(LibSelection selection) {
            this.libSelection = selection;
        }

        public List<MusicItemInfo> loadData() {
            // Every call runs the same query with paging arguments 0 and 1000, so repeated loads
            // return the same rows rather than further pages.
            List<MusicItemInfo> musicList = MusicDbHelper.queryMusicItemsPaged(Framework.getContext(),
                    libSelection.selection,
                    libSelection.selectionArgs,
                    libSelection.sortType,
                    0,
                    1000);
            if (libSelection.shuffle) {
                Collections.shuffle(musicList);
                // Only when shuffling, the anchor is moved to index 0 so playback starts from it;
                // remove matches it through the item's equals.
                if (mMixLoader != null) {
                    MusicItemInfo anchor = mMixLoader.getAnchor();
                    if (anchor != null) {
                        musicList.remove(anchor);
                        musicList.add(0, anchor);
                    }
                }
            }

            return musicList;
        }
    }

    public LibQueueSource(String name, LibSelection selection, MusicItemInfo anchor) {
        this.mName = name;
        mLibQueueLoader = new LibQueueLoader(selection);
        // A null anchor leaves mMixLoader null, and loadMixQueue then returns null.
        if (anchor != null) {
            mMixLoader = new MusicMixQueueLoader(anchor);
        }
    }

    @Override
    public boolean supportMixMusic() {
        return YTMApiParams.get().isAvailable()
                && Framework.getConfig().supportMusicLibrary();
    }

    @Override
    public List<MusicItemInfo> loadMixQueue() {
        return mMixLoader == null ? null : mMixLoader.loadData();
    }

    @Override
    public String getName() {
        return getNullName(mName);
    }

    @Override
    public Intent getTargetIntent() {
        return null;
    }

    @Override
    public List<MusicItemInfo> loadPlayQueue() {
        return mLibQueueLoader.loadData();
    }
}
