/*
 * Implements the IdProvider contract for devices whose identifiers come from a
 * SupplementaryDIDManager, which is created from the given context when the provider is
 * constructed. Each overridden method forwards to Utils.rL with an Object array that holds this
 * instance, any argument, an int and a long. isSupported and asBinder cast the returned value to
 * Boolean and IBinder.
 */
package device.id;

import android.content.Context;
import android.os.IBinder;

import callback.IdCallback;

import com.asus.msa.sdid.SupplementaryDIDManager;
import com.netease.nis.sdkwrapper.Utils;

import identifier.base.BaseIdentifier;

import provider.IdProvider;

/**
 * Asus 设备的处理
 */
public class AsusDeviceIdProvider extends BaseIdentifier implements IdProvider {

  public static final String LOG_TAG = "SDK call Asus: ";

  public Context context;
  /**
   * Created once in the constructor from the same context, so it lives as long as this provider.
   */
  public final SupplementaryDIDManager didManager;

  public AsusDeviceIdProvider(Context context) {
    this.context = context;
    didManager = new SupplementaryDIDManager(context);
  }

  @Override public void release() {
    Utils.rL(new Object[]{this, 51, 1606976968523L});
  }

  @Override public void start() {
    Utils.rL(new Object[]{this, 49, 1606976968521L});
  }

  @Override public void loadIdentifiers() {
    Utils.rL(new Object[]{this, 47, 1606976968519L});
  }

  @Override public IBinder asBinder() {
    return (IBinder) Utils.rL(new Object[]{this, 46, 1606976968518L});
  }

  @Override public boolean isSupported() {
    return (Boolean) Utils.rL(new Object[]{this, 48, 1606976968520L});
  }

  @Override public void registerCallback(IdCallback listener) {
    Utils.rL(new Object[]{this, listener, 50, 1606976968522L});
  }
}
