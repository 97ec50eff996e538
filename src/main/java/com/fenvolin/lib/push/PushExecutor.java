/*
 * Queues work on one shared background thread; a task that blocks delays every later task, and a
 * task that throws does not stop the ones after it.
 */
package com.fenvolin.lib.push;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the library's work, so tasks run in the order they are given.
 */
class PushExecutor {

    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    static void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
