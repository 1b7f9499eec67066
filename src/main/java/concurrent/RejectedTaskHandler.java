package concurrent;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import app.cache.impl.CacheTaskImpl;
import app.log.Logger;

/**
 * Drops a task that a full executor refuses, with a warning; a cache task reports itself
 * cancelled, so that its manager stops tracking it.
 */
public final class RejectedTaskHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        Logger.warn("RejectedTaskHandler", "Executor is full, dropped " + task);
        if (task instanceof CacheTaskImpl) {
            ((CacheTaskImpl) task).notifyCancel();
        }
    }
}
