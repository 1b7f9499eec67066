/*
 * Gathers OAID, VAID and AAID from a bound identifier service and stores them on a BaseIdentifier
 * subclass tied to a Context. The static helpers and both overrides pass their values to Utils.rL,
 * each with its own index and key. IdCallback drives the flow. After a successful result, if the
 * manager reports support, it marks the identifier supported, reads each id from the manager's
 * supplier, stores an empty string for any missing id and calls release. It then unbinds the
 * service whenever a supplier is set.
 */
package tallalix;

import android.content.Context;
import android.os.RemoteException;

import com.netease.nis.sdkwrapper.Utils;

import java.util.Objects;

import app.identifier.IdResultCallback;
import app.identifier.IdentifierManager;
import app.identifier.OaidConnector;
import app.supplier.IdentifierService;
import identifier.base.BaseIdentifier;

public class TallalixIdentifier extends BaseIdentifier {
    public static final String LOG_PREFIX_TALLALIX = "SDK call Tallalix: ";

    public Context context;
    public String packageName;

    public TallalixIdentifier(Context context) {
        this.context = context;
        // The package name is read once here, so the Context must be non-null when the object is
        // built.
        this.packageName = context.getPackageName();
    }

    public static boolean setSupported(TallalixIdentifier identifier, boolean supported) {
        // Slot 0 stays null, and slots 1 to 4 hold the identifier, the flag, the index and the
        // key. The other static helpers use the same layout.
        Object[] args = new Object[5];
        args[1] = identifier;
        args[2] = supported;
        args[3] = 53;
        args[4] = 1606976968525L;
        return (Boolean) Utils.rL(args);
    }

    public static String getPackageName(TallalixIdentifier identifier) {
        Object[] args = new Object[4];
        args[1] = identifier;
        args[2] = 54;
        args[3] = 1606976968526L;
        return (String) Utils.rL(args);
    }

    public static String setAaid(TallalixIdentifier identifier, String aaid) {
        Object[] args = new Object[5];
        args[1] = identifier;
        args[2] = aaid;
        args[3] = 57;
        args[4] = 1606976968529L;
        return (String) Utils.rL(args);
    }

    public static String setOaid(TallalixIdentifier identifier, String oaid) {
        Object[] args = new Object[5];
        args[1] = identifier;
        args[2] = oaid;
        args[3] = 55;
        args[4] = 1606976968527L;
        return (String) Utils.rL(args);
    }

    public static String setVaid(TallalixIdentifier identifier, String vaid) {
        Object[] args = new Object[5];
        args[1] = identifier;
        args[2] = vaid;
        args[3] = 56;
        args[4] = 1606976968528L;
        return (String) Utils.rL(args);
    }

    @Override
    public void loadIdentifiers() {
        Utils.rL(new Object[]{this, 58, 1606976968530L});
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 59, 1606976968531L});
    }

    /**
     * Handles the service connection result. oaidHelper must be an IdentifierManager, because
     * every use casts it to that type.
     */
    public static class IdCallback implements IdResultCallback {
        public final TallalixIdentifier identifier;
        public final OaidConnector oaidHelper;

        public IdCallback(TallalixIdentifier identifier, OaidConnector oaidHelper) {
            this.identifier = identifier;
            this.oaidHelper = oaidHelper;
        }

        @Override
        public void onResult(boolean success) {
            if (!success) {
                // A failed result returns here, before the unbind step at the end of the method.
                return;
            }

            // When the manager reports no support, the id reads are skipped and control goes
            // straight to the unbind step.
            if (((IdentifierManager) oaidHelper).isSupported()) {
                TallalixIdentifier.setSupported(identifier, true);

                IdentifierService oaidService = ((IdentifierManager) oaidHelper).supplier;
                String aaid = null;
                String oaid;
                // A null supplier and a RemoteException both leave oaid as null. The VAID read
                // below follows the same pattern.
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

                // The package name is passed to getAAID, so the AAID is looked up for this app's
                // package.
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

                // Null ids become empty strings here, so the setters are never passed null.
                TallalixIdentifier.setOaid(identifier, oaid == null ? "" : oaid);
                TallalixIdentifier.setVaid(identifier, vaid == null ? "" : vaid);
                TallalixIdentifier.setAaid(identifier, aaid == null ? "" : aaid);

                // release runs only after all three ids have been stored.
                identifier.release();
            }
            // Drop the service binding once the callback has run.
            IdentifierManager manager = (IdentifierManager) oaidHelper;
            // This guard runs whether or not the manager reported support, and it skips unbinding
            // when no supplier is set.
            if (manager.supplier != null) {
                manager.context.unbindService(manager.serviceConnection);
            }
        }
    }
}
