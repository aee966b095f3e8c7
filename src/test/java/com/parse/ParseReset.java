/*
 * Waits for Parse's background executor to have no active threads, checking up to 100 times 50 ms
 * apart (about 5 s). It then destroys the client if it is initialized, so the next Application can
 * configure Parse anew.
 */
package com.parse;

import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

/** Robolectric gives each test a new Application, while Parse keeps the first: reset it after each test. */
public class ParseReset {
    public static void reset() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(50);
        }
        if (Parse.isInitialized()) {
            Parse.destroy();
        }
    }
}
