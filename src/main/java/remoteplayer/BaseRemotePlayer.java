package remoteplayer;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import app.error.ParcelableException;
import app.util2.ParcelCodec;

/**
 * A Binder whose calls carry their arguments in ParcelCodec form: each call code goes to
 * handleRemoteCall, whose result, or IOException, goes back in the reply.
 */
public abstract class BaseRemotePlayer extends Binder {

    /** Handles one call; codes that a subclass does not know end here with no result. */
    @Nullable
    public Object handleRemoteCall(int code, Object... args) throws IOException {
        return null;
    }

    @Override
    protected boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
        if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        Object[] args = ParcelCodec.readObjectArray(data);
        try {
            Object result = handleRemoteCall(code, args);
            if (reply != null) {
                ParcelCodec.writeNoException(reply);
                ParcelCodec.writeTypedValue(reply, result);
            }
        } catch (IOException e) {
            if (reply != null) {
                ParcelCodec.writeException(reply, ParcelableException.wrap(e));
            }
        }
        return true;
    }
}
