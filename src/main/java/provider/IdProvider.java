package provider;

import android.os.IInterface;

import callback.IdCallback;

/**
 * A vendor id source that is started and reports through a registered callback.
 */
public interface IdProvider extends IInterface {

    void start();

    void registerCallback(IdCallback listener);
}
