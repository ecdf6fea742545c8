/*
 * Base for the queue sources in this package: it declares the members each must supply, reports
 * queues as not single by default, and offers a localized fallback for blank names.
 */
package com.galvalia.music.base.queue;

import android.content.Intent;
import android.text.TextUtils;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.queue.AbsQueueSource;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;

import app.resources.StringIds;

abstract class DefaultSourceQueue extends AbsQueueSource {

    /**
     * Null or empty names become the localized unknown-name string, so titles are never blank.
     */
    protected String getNullName(String name) {
        return TextUtils.isEmpty(name) ? Framework.getContext().getString(StringIds.UNKNOWN_NAME) : name;
    }

    @Override
    public boolean isSingle() {
        return false;
    }

    @Override
    public abstract boolean supportMixMusic();

    @Override
    public abstract List<MusicItemInfo> loadMixQueue();

    @Override
    public abstract List<MusicItemInfo> loadPlayQueue();

    @Override
    public abstract String getName();

    @Override
    public abstract Intent getTargetIntent();
}
