package app.common;

import java.io.IOException;
import java.util.Collections;
import java.util.PriorityQueue;

/**
 * Lets tasks of several priorities share the network: a task registers its priority on start,
 * waits on each loop while a task of higher priority is registered, and unregisters on end.
 */
public final class PriorityTaskManager {

    /** Tells a task to retry; onLoop waits for its turn instead of throwing it. */
    public static class RetryException extends IOException {
    }

    private final Object lock = new Object();
    private final PriorityQueue<Integer> queue = new PriorityQueue<>(10, Collections.reverseOrder());
    private int highestPriority = Integer.MIN_VALUE;

    public void onStart(int priority) {
        synchronized (lock) {
            queue.add(priority);
            highestPriority = Math.max(highestPriority, priority);
        }
    }

    /** Blocks while a task of higher priority is registered. */
    public void onLoop(int priority) throws InterruptedException {
        synchronized (lock) {
            while (highestPriority != priority) {
                lock.wait();
            }
        }
    }

    public void onEnd(int priority) {
        synchronized (lock) {
            queue.remove(priority);
            highestPriority = queue.isEmpty() ? Integer.MIN_VALUE : queue.peek();
            lock.notifyAll();
        }
    }
}
