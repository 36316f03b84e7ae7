/*
 * Builds cached executors whose worker threads carry a caller-chosen name prefix and a running
 * number.
 */
package com.allezo.component_utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    private ThreadPool() {
    }

    /**
     * A cached pool whose threads are named after `name` ("name-1", "name-2", ...).
     */
    public static ExecutorService newCachedThreadPool(final String name) {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // incrementAndGet is atomic and starts from 1; each pool gets its own counter, so
                // two pools given the same name both start at "-1".
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        });
    }
}
