package app.cache.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service behind the "RemoteCacheManagerService" binder: each bind gets a RemoteCacheStub that
 * runs the pre-cache tasks in this process. Globals.init must have run here first, with pre-cache on.
 */
public class RemoteCacheManagerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new RemoteCacheStub(this);
    }
}
