package com.torlabex.download.engine.player.queue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The queue sources of this process by their unique id.
 */
public class QueueSourceCacheHelper {
    private static final Map<String, PlayQueue> sources = new ConcurrentHashMap<>();

    public static void putQueueSource(PlayQueue queue) {
        sources.put(queue.getUniqueId(), queue);
    }

    public static PlayQueue getQueueSource(String uniqueId) {
        return uniqueId == null ? null : sources.get(uniqueId);
    }
}
