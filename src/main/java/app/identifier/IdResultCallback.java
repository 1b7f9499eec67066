package app.identifier;

/**
 * Told by IdentifierManager when its id service is connected.
 */
public interface IdResultCallback {

    void onResult(boolean success);
}
