package callback;

/**
 * The listener that AsusDeviceIdProvider.registerCallback takes.
 */
public interface IdCallback {
}
