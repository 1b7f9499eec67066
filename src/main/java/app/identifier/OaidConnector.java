package app.identifier;

/**
 * A helper that reaches a vendor's id service; TallalixIdentifier.IdCallback holds one.
 */
public interface OaidConnector {
}
