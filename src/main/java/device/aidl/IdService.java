package device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IdService extends IInterface {

    abstract class Stub extends Binder implements IdService {

        public static final int DEFAULT_CODE;

        static {
            DEFAULT_CODE = 0;
        }

        /**
         * Client-side wrapper holding the remote binder; asBinder returns it so callers can reach
         * the remote end.
         */
        public static class Proxy2 implements IdService {
            public IBinder mRemote;

            public Proxy2(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

        }
    }
}
