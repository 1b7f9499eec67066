/*
 * Provides a shared base for device id suppliers, holding cached OAID, VAID and AAID strings, a
 * support flag that starts false, and a listener slot. Each DeviceIdSupplier method and release
 * pass this object, any argument, an index and a long key to Utils.rL, so their behaviour comes
 * from that call. Subclasses supply loadIdentifiers, and CallRunnable wraps an instance so that
 * fetch can be handed to a thread or executor.
 */
package identifier.base;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.netease.nis.sdkwrapper.Utils;

import app.ids.DeviceIdSupplier;

abstract public class BaseIdentifier implements DeviceIdSupplier {
    /**
     * The three caches start as empty strings, not null.
     */
    public String oaidCache = "";
    public String vaidCache = "";
    public String aaidCache = "";

    public boolean isSupported = false;

    public IIdentifierListener mIdentifierListener;

    // Method bodies are dispatched through the SDK wrapper by index and key.
    @Override
    public String getAAID() {
        return (String) Utils.rL(new Object[]{this, 32, 1606976968504L});
    }

    @Override
    public String getOAID() {
        return (String) Utils.rL(new Object[]{this, 33, 1606976968505L});
    }

    @Override
    public String getVAID() {
        return (String) Utils.rL(new Object[]{this, 34, 1606976968506L});
    }

    @Override
    public boolean isAvailable() {
        return (Boolean) Utils.rL(new Object[]{this, 35, 1606976968507L});
    }

    @Override
    public void initSdk() {
        Utils.rL(new Object[]{this, 37, 1606976968509L});
    }

    @Override
    public void requestIds(IIdentifierListener listener) {
        // The listener sits between this and the index, so the index and key stay the last two
        // entries, as in the other calls.
        Utils.rL(new Object[]{this, listener, 38, 1606976968510L});
    }

    public void release() {
        Utils.rL(new Object[]{this, 36, 1606976968508L});
    }

    /**
     * Subclasses fetch their ids here; CallRunnable calls it when run.
     */
    public abstract void loadIdentifiers();

    /**
     * Holds one identifier and forwards run to its loadIdentifiers, so the fetch happens on
     * whichever thread runs this object.
     */
    public static class CallRunnable implements Runnable {
        public final BaseIdentifier identifier;

        public CallRunnable(BaseIdentifier identifier) {
            this.identifier = identifier;
        }

        @Override
        public void run() {
            identifier.loadIdentifiers();
        }
    }
}
