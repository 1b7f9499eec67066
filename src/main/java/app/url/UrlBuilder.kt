package app.url

import android.util.Pair
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class UrlBuilder(val url: String) {

    val params = ArrayList<Pair<String, String?>>()

    companion object {

        val factory = Factory()

        val paramOrder = Comparator<Pair<String, String?>> { p1, p2 ->
            val key1 = p1.first
            val key2 = p2.first
            key1!!.compareTo(key2!!)
        }

    }

    /**
     * Build and return the new url with encoded params appended
     */
    fun build(): String {
        // With no params the base comes back unchanged, with no '?' added.
        if (params.isEmpty())
            return url

        //sort the params in keyname alphabetical order
        Collections.sort(params, paramOrder)

        val sb = StringBuilder()
        try {
            for (param in params) {
                if (sb.isNotEmpty())
                    sb.append("&")
                if (param.second != null && param.second!!.isNotEmpty()) {
                    // Only the value is URL-encoded, so keys are appended as given; URLEncoder
                    // turns a space into '+', e.g. "a b" becomes "a+b".
                    sb.append(param.first).append("=").append(URLEncoder.encode(param.second, "UTF-8"))
                } else {
                    // A null or empty value still emits the key, e.g. "k=".
                    sb.append(param.first).append("=")
                }
            }
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException(e.message)
        }

        return Factory.joinUrl(factory, url, sb.toString())
    }

    /**
     * Add a key-value param, key/value pair
     *
     * @param key   param key
     * @param value param value
     */
    fun addParam(key: String?, value: String): UrlBuilder {
        // Null or empty keys are dropped silently here, but addParams does not filter keys.
        if (key != null && key.isNotEmpty())
            params.add(Pair(key, value))
        return this
    }

    /**
     * Add key-value param map
     *
     * @param map key-value param map
     */
    fun addParams(map: Map<String, String>?): UrlBuilder {
        if (map != null && map.isNotEmpty()) {
            for (key in map.keys) {
                params.add(Pair(key, map[key]))
            }
        }
        return this
    }

    class Factory {

        companion object {
            /**
             * Join the base url with the parameter string.  The assumption is params are key-value pairs
             * joined with '=' and then joined together with all '&'.
             *
             * @param url   Any url, with or without url parameters
             * @param query key value pairs not necessarily url encoded
             */
            fun joinUrl(f: Factory, url: String, query: String): String {
                return f.appendQuery(url, query)
            }
        }

        /**
         * Join the base url with the parameter string.  The assumption is params are key-value pairs
         * joined with '=' and then joined together with all '&'.
         *
         * @param base  Any url, with or without url parameters
         * @param query key value pairs not necessarily url encoded
         */
        fun appendQuery(base: String, query: String): String {
            // A base that already has a query gets '&' unless it ends with one, e.g. "x?a=1" plus
            // "b=2" gives "x?a=1&b=2".
            return if (base.contains("?")) {
                if (base.endsWith("&")) {
                    StringBuilder().append(base).append(query).toString()
                } else {
                    StringBuilder().append(base).append('&').append(query).toString()
                }
            } else {
                StringBuilder().append(base).append('?').append(query).toString()
            }
        }

        /**
         * Create a new instance of UrlBuilder
         * @param url base url to append params
         */
        fun create(url: String): UrlBuilder {
            return UrlBuilder(url)
        }
    }

}
