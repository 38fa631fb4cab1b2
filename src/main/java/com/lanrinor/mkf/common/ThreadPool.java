/*
 * Holds one shared cached thread pool, created when the class loads, which adds threads on demand
 * and reuses idle ones.
 */
package com.lanrinor.mkf.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    public static ExecutorService threadPool = null;

    static {
        initThreadPool();
    }

    private static void initThreadPool() {
        threadPool = Executors.newCachedThreadPool();
    }
}
