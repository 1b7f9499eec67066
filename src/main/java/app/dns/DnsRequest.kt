/*
 * Describes one lookup request plus a free-form parameter map, filled by the put methods and read
 * back by getBooleanParam.
 */
package app.dns

import app.dns3.DnsIndex

data class DnsRequest(
    val id: String = "",
    val dnsIndex: DnsIndex,
    val url: String = "",
    var isHttpRetry: Boolean = false
) {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and a copy starts
     * with an empty map.
     */
    val params: MutableMap<String, Any> = mutableMapOf()

    fun putParam(key: String, value: String) {
        params[key] = value
    }

    fun getBooleanParam(key: String, def: Boolean): Boolean {
        val v = params.get(key)
        if (v != null && v is Boolean) {
            return v
        }
        return def;
    }

    fun putBooleanParam(key: String, value: Boolean) {
        params[key] = value
    }


}
