/*
 * Obtains an IdentifierService through serviceConnection and answers isSupported by asking that
 * service. The connection callback turns the IBinder into either the in-process implementation or
 * a Stub.Proxy, stores it in supplier, and then reports true to binderListener. A disconnect
 * clears supplier. isSupported returns false before connection, after a disconnect, or when the
 * remote call throws RemoteException.
 */
package app.identifier;

import app.supplier.IdentifierService;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Objects;

public class IdentifierManager implements OaidConnector {

    public Context context;
    public IdentifierService supplier;

    /**
     * Must be assigned before the service connects, because onServiceConnected calls it without a
     * null check.
     */
    public IdResultCallback binderListener;

    public IdentifierManager(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        boolean isSupported = false;
        // Reading supplier once into a local means a disconnect that clears the field after the
        // null check cannot cause a NullPointerException here.
        IdentifierService service = supplier;
        if (service != null) {
            try {
                isSupported = service.isSupported();
            } catch (RemoteException e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

        Objects.toString(supplier);
        return isSupported;
    }

    public ServiceConnection serviceConnection =
            new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    IdentifierService identifierService;
                    if (service == null) {
                        // A null binder clears supplier, yet the listener below still receives
                        // true.
                        identifierService = null;
                    } else {
                        // Use the local implementation when in-process, otherwise talk to the remote binder.
                        IInterface localInterface = service.queryLocalInterface(IdentifierService.DESCRIPTOR);
                        identifierService = localInterface instanceof IdentifierService
                                ? (IdentifierService) localInterface
                                : new IdentifierService.Stub.Proxy(service);
                    }
                    supplier = identifierService;
                    // Called after supplier is assigned, so the listener can call isSupported
                    // straight away.
                    binderListener.onResult(true);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    supplier = null;
                }
            };
}
