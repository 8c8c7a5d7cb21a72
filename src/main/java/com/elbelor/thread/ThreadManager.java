package com.elbelor.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pool for network and disk work. Tasks may queue further tasks from inside the pool,
 * so the pool grows as needed instead of waiting for a free thread.
 */
public class ThreadManager {

    private static ExecutorService longPool;

    public static synchronized ExecutorService getLongPool() {
        if (longPool == null) {
            longPool = Executors.newCachedThreadPool();
        }
        return longPool;
    }
}
