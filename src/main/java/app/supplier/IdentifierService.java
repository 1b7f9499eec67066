/*
 * Binder interface for a remote id service, in the usual AIDL shape. A client wraps the service's
 * IBinder in Stub.Proxy, whose calls send a transaction code with the interface token. On the
 * serving side, Stub.onTransact checks that token, runs the matching method and writes the reply.
 * Both sides must agree on the four transaction codes and on the reply layout: an exception
 * header, then one value.
 */
package app.supplier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The vendor's id service, "com.android.creator.IdsSupplier", as an AIDL interface.
 */
public interface IdentifierService extends IInterface {

    /**
     * Proxy.call writes this as the interface token and onTransact checks it with
     * enforceInterface, which throws when the two strings differ.
     */
    String DESCRIPTOR = "com.android.creator.IdsSupplier";

    boolean isSupported() throws RemoteException;

    String getOAID() throws RemoteException;

    String getVAID() throws RemoteException;

    String getAAID(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IdentifierService {

        public static final int DEFAULT_CODE = 0;

        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION. onTransact's range check relies
         * on that, so a new method needs the next code and a new upper bound.
         */
        static final int TRANSACTION_IS_SUPPORTED = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET_OAID = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_VAID = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_GET_AAID = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the four are left to Binder's own handling.
            if (code < TRANSACTION_IS_SUPPORTED || code > TRANSACTION_GET_AAID) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The header goes first because the proxy's readException reads it before the value.
            reply.writeNoException();
            if (code == TRANSACTION_IS_SUPPORTED) {
                // The boolean travels as 1 or 0, and the proxy reads any nonzero int as true.
                reply.writeInt(isSupported() ? 1 : 0);
            } else if (code == TRANSACTION_GET_OAID) {
                reply.writeString(getOAID());
            } else if (code == TRANSACTION_GET_VAID) {
                reply.writeString(getVAID());
            } else {
                // Only this call reads an argument, the package name that Proxy.call wrote after
                // the token.
                reply.writeString(getAAID(data.readString()));
            }
            return true;
        }

        /**
         * Client-side wrapper holding the remote binder; asBinder returns it so callers can reach
         * the remote end.
         */
        public static class Proxy implements IdentifierService {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                return call(TRANSACTION_IS_SUPPORTED, null).readInt() != 0;
            }

            @Override
            public String getOAID() throws RemoteException {
                return call(TRANSACTION_GET_OAID, null).readString();
            }

            @Override
            public String getVAID() throws RemoteException {
                return call(TRANSACTION_GET_VAID, null).readString();
            }

            @Override
            public String getAAID(String packageName) throws RemoteException {
                return call(TRANSACTION_GET_AAID, packageName).readString();
            }

            /**
             * Sends one call, with the package name when it has one, and gives the reply to read.
             */
            private Parcel call(int code, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null package writes nothing, which is how the three argument-free calls
                    // are sent.
                    if (packageName != null) {
                        data.writeString(packageName);
                    }
                    // Flag 0 makes a two-way call that blocks until the reply arrives.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the remote side reported, before the caller reads any
                    // value.
                    reply.readException();
                    return reply;
                } finally {
                    // Only data is recycled here; reply goes back to the caller for its one read.
                    data.recycle();
                }
            }
        }
    }
}
