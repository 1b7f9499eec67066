/*
 * Four protocol filter choices; RequestAttachInfo defaults to ALL.
 */
package app.dns

enum class ProtocolFilter {
    ALL,
    TCP,
    QUIC,
    NONE,
}
