package app.dns.resolver

import android.content.Context

interface DnsListener {

    /**
     * Called with the url and IP of a request, its success and cached flags and its error message.
     */
    fun onDnsUpdate(context: Context, url: String, ip: String, success: Boolean, cached: Boolean, error: String)

    /**
     * Every argument may be null, so implementations must handle missing values.
     */
    fun shouldApplyDns(context: Context?, host: String?, port: Int?, url: String?): Boolean

}
