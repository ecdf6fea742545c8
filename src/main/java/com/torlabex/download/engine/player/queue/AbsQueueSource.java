package com.torlabex.download.engine.player.queue;

import java.io.Serializable;
import java.util.UUID;

/**
 * Base of the queue sources: each gets a unique id and is kept in QueueSourceCacheHelper under it,
 * so an item that carries the id finds its source again.
 */
public abstract class AbsQueueSource implements PlayQueue, Serializable {
    private final String uniqueId = UUID.randomUUID().toString();

    protected AbsQueueSource() {
        QueueSourceCacheHelper.putQueueSource(this);
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }
}
