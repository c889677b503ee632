/*
 * Holds one process-wide fixed pool of eight worker threads, created eagerly with the singleton
 * and handed out through getExecutor, so every caller submits work to the same pool.
 */
package com.belvatro.iot.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BelvatroExecutor {

    private static BelvatroExecutor ourInstance = new BelvatroExecutor();
    public static BelvatroExecutor getInstance() {
        return ourInstance;
    }
    ExecutorService service = Executors.newFixedThreadPool(8);
    private BelvatroExecutor() {
    }

    /**
     * Returns the shared pool itself, not a copy, so shutting it down here stops it for every
     * other caller.
     */
    public ExecutorService getExecutor(){
        return this.service;

    }
}
