/*
 * Hands the IBinder from a service connection to a one-slot queue through a small shared thread
 * pool, so another thread can take the binder from binderQueue.
 */
package app.binder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BinderReceiver implements ServiceConnection {
    /**
     * No core threads, at most 3 workers, and idle workers exit after 60 seconds; once 2048 tasks
     * are queued, further tasks are silently dropped by DiscardPolicy.
     */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(
                    0,
                    3,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(2048),
                    new ThreadPoolExecutor.DiscardPolicy());
    public boolean connected = false;
    /**
     * With capacity 1, offer returns false and drops a second binder if the first has not been
     * taken.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    @Override
    public final void onServiceConnected(ComponentName name, final IBinder binder) {
        executor.execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        // Any failure is swallowed, so the binder is simply not queued.
                        try {
                            System.currentTimeMillis();
                            binderQueue.offer(binder);
                        } catch (Throwable th) {
                        }
                    }
                });
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        System.currentTimeMillis();
    }
}
