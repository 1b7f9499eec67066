/*
 * Bridges a local cache task manager across a binder link. Incoming transactions reach
 * handleRemoteCall, which maps method codes to starting, progressing or releasing cache work on
 * the CacheTaskManager, or to setting the peer binder and ready flag. Events from that manager
 * come back through cacheListener and are sent to the peer with ParcelCodec.transact, but only
 * once a peer binder is set and ready is true. Incoming and outgoing codes are separate
 * numberings: incoming 1 is progress and 2 is start, while outgoing 1 is start and 2 is progress.
 */
package app.cache.remote;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.io.IOException;

import app.cache.impl.CacheTaskManager;

import app.cache.task.CacheListener;
import app.cache.task.CacheJob;

import app.media.MediaItem;

import remoteplayer.BaseRemotePlayer;

import app.util2.ArrayUtils;
import app.log.Logger;
import app.util2.ParcelCodec;

public class RemoteCacheStub extends BaseRemotePlayer implements IInterface, CacheJob {

    public static final String TAG = RemoteCacheStub.class.getSimpleName();

    /**
     * Peer to notify; null until setBinder through code 4 or addListener supplies it.
     */
    public IBinder remoteBinder;
    public boolean ready;
    public CacheJob cacheService;
    /**
     * Forwards manager events to the peer as outgoing codes 1 start, 2 progress, 3 cancel and 4
     * error, each dropped silently while isActive is false.
     */
    public CacheListener cacheListener = new CacheListener() {

        @Override
        public void onCancel(MediaItem mi) {
            if (isActive()) {
                notifyRemote(3, mi);
            }
        }

        @Override
        public void onStart(MediaItem mi) {
            if (isActive()) {
                notifyRemote(1, mi);
            }
        }

        @Override
        public void onProgress(MediaItem mi, long contentLength, long bytesCached, long newlyCached, long costMillis) {
            if (isActive()) {
                notifyRemote(2, mi, contentLength, bytesCached, newlyCached, costMillis);
            }
        }

        @Override
        public void onError(MediaItem mi, int what, String msg) {
            if (isActive()) {
                notifyRemote(4, mi, what, msg);
            }
        }
    };

    public RemoteCacheStub(Context context) {
        // Registers this object as the local interface for the descriptor, so a query with that
        // descriptor in this process gets this object back.
        attachInterface(this, "RemoteCacheManagerService");

        this.cacheService = new CacheTaskManager(context);
        // Without this registration no manager event would reach the peer.
        this.cacheService.addListener(cacheListener);
    }

    @Override
    public void onStart(MediaItem mediaItem) {
        cacheService.onStart(mediaItem);
    }

    @Override
    public void onProgress(
        MediaItem mediaItem, long position, long length, int priority) {
        cacheService.onProgress(mediaItem, position, length, priority);
    }

    @Override
    public void addListener(CacheListener l) {
        // The listener is not registered with the manager: it is stored as the peer binder, so l
        // must itself be an IBinder or the cast throws ClassCastException.
        remoteBinder = (IBinder) l;
    }

    @Override
    public void release() {
        cacheService.release();
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void setBinder(IBinder remoteBinder) {
        this.remoteBinder = remoteBinder;
    }

    private boolean isActive() {
        return isConnected();
    }

    public final boolean isConnected() {
        return remoteBinder != null && ready;
    }

    private void notifyRemote(int what, Object... args) {
        invokeRemoteMethod(what, args);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public Object handleRemoteCall(int what, Object... args) throws IOException {
        Object result = null;
        // 按方法序号分发远程调用
        switch (what) {
            case 2:
                onStart((MediaItem)ArrayUtils.getElement(args, 0));
                break;
            case 1:
                // Only an argument array with at least the item slot proceeds; position, length
                // and priority may still be absent and get the defaults below.
                if (args == null || args.length < 1) {
                    Logger.warn(TAG, "binder call startCache ignore due to illegalArgument");
                    break;
                }
                Long position = (Long) ArrayUtils.getElement(args, 1);
                Long length = (Long) ArrayUtils.getElement(args, 2);
                Integer priority = (Integer) ArrayUtils.getElement(args, 3);
                // A missing or negative position becomes 0, a missing length defaults to
                // 1024 * 1024 = 1048576, and a missing priority to 0.
                position = position == null || position < 0 ? 0L : position;
                length = length == null ? 1024 * 1024L : length;
                priority = priority == null ? 0 : priority;
                onProgress((MediaItem) ArrayUtils.getElement(args, 0), position, length, priority);
                break;
            case 4:
                // Code 4 sets both binder and flag in one call, while code 5 changes only the flag
                // and keeps the current binder.
                setBinder((IBinder) ArrayUtils.getElement(args, 0));
                setReady((boolean) ArrayUtils.getElement(args, 1));
                break;
            case 3:
                release();
                break;
            case 5:
                setReady((boolean) ArrayUtils.getElement(args, 0));
                break;
            default:
                Logger.warn(TAG, "binder call get unknown method index:" + what);
                // Unknown codes go to the base class, whose result is the only non-null value this
                // method returns.
                result = super.handleRemoteCall(what, args);
        }
        return result;
    }

    public final void invokeRemoteMethod(int what, Object... args) {
        // Only RemoteException is caught and logged, so a failed notification never reaches the
        // manager that fired the event; other exceptions propagate.
        try {
            ParcelCodec.transact(
                remoteBinder, "RemoteCacheListener", what, args);
        } catch (RemoteException e) {
            Logger.error(TAG, "invokeRemoteMethod error.");
        }
    }
}
