/*
 * Holds one shared cached thread pool for background work such as file-size lookups.
 */
package com.torlabex.download.engine.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadPools {
    public static ExecutorService executor = Executors.newCachedThreadPool();
}
