/*
 * Supplies threads to an executor, each named after the constructor's prefix. The counter is
 * atomic, so threads made at the same moment still get distinct numbers.
 */
package concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads "name-1", "name-2", ...
 */
public final class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        return new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}
