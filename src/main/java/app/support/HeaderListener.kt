/*
 * Receives the headers for a URL as a name-to-value map.
 */
package app.support

interface HeaderListener {
    fun onHeaders(url: String, headers: Map<String, String>)
}
