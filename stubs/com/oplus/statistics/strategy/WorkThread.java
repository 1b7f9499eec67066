package com.oplus.statistics.strategy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the statistics SDK's work thread (outside, obfuscated code): OooO0Oo runs tasks one
 * after another, in order, on one background thread.
 */
public class WorkThread {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "statistics-work");
        thread.setDaemon(true);
        return thread;
    });

    public static void OooO0Oo(Runnable task) {
        EXECUTOR.execute(task);
    }
}
