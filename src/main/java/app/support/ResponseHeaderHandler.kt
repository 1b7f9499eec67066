/*
 * Handles a URL's response headers through a name-to-value lookup that may return null.
 */
package app.support

interface ResponseHeaderHandler {
    fun handleRspHeader(url: String, headerGet: (String) -> String?)
}
