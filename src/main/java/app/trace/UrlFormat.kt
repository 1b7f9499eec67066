/*
 * Lists five URL format constants: NONE, HOST, URI, FULL, DEFAULT.
 */
package app.trace

enum class UrlFormat {
    NONE,
    HOST,
    URI,
    FULL,
    DEFAULT
}
