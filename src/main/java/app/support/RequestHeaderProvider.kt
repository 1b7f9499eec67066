/*
 * Gives the extra request headers to add for a given URL.
 */
package app.support

interface RequestHeaderProvider {

    fun addRequestHeader(url: String): Map<String, String>
}
