/*
 * Lists the transport choices; per its comment, TCP is the one that uses TLS.
 */
package app.dns

enum class TransportType {
    TCP, //tls
    TCP_NOTLS,
    QUIC,
    MUTI_RACE
}
