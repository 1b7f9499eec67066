package tallalix;

import app.identifier.IdResultCallback;
import app.identifier.IdentifierManager;
import app.identifier.OaidConnector;

import app.supplier.IdentifierService;

import android.os.RemoteException;

import java.util.Objects;

/**
 * Reads the three ids from the bound service, stores them on the identifier, releases it, then
 * unbinds.
 */
public class TallalixIdentifier$IdCallback implements IdResultCallback {
    public final TallalixIdentifier identifier;
    public final OaidConnector oaidHelper;

    public TallalixIdentifier$IdCallback(TallalixIdentifier identifier, OaidConnector oaidHelper) {
        this.identifier = identifier;
        this.oaidHelper = oaidHelper;
    }

    @Override
    public void onResult(boolean success) {
        // On failure nothing is stored and the unbind below is skipped too.
        if (!success) {
            return;
        }

        // When unsupported, no ids are stored, but the binding is still dropped below.
        if (((IdentifierManager) oaidHelper).isSupported()) {
            TallalixIdentifier.setSupported(identifier, true);

            IdentifierService oaidService = ((IdentifierManager) oaidHelper).supplier;
            String aaid = null;
            String oaid;
            // A missing service or a RemoteException leaves this id null; each read fails
            // independently of the others.
            if (oaidService != null) {
                try {
                    oaid = oaidService.getOAID();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    oaid = null;
                }
            } else {
                oaid = null;
            }

            TallalixIdentifier.getPackageName(identifier);
            IdentifierService vaidService = ((IdentifierManager) oaidHelper).supplier;
            String vaid;
            if (vaidService != null) {
                try {
                    vaid = vaidService.getVAID();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    vaid = null;
                }
            } else {
                vaid = null;
            }

            String packageName = TallalixIdentifier.getPackageName(identifier);
            IdentifierManager manager = (IdentifierManager) oaidHelper;
            if (manager.supplier != null) {
                try {
                    Objects.toString(manager.supplier);
                    aaid = manager.supplier.getAAID(packageName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Null ids are stored as empty strings, so no stored value is null.
            TallalixIdentifier.setOaid(identifier, oaid == null ? "" : oaid);
            TallalixIdentifier.setVaid(identifier, vaid == null ? "" : vaid);
            TallalixIdentifier.setAaid(identifier, aaid == null ? "" : aaid);

            // Runs only after all three ids are stored.
            identifier.release();
        }
        // Drop the service binding once the callback has run.
        IdentifierManager manager = (IdentifierManager) oaidHelper;
        // Unbinds only while a service is held, since unbinding a connection that is not bound
        // throws IllegalArgumentException.
        if (manager.supplier != null) {
            manager.context.unbindService(manager.serviceConnection);
        }
    }
}
