package app.dns.resolver

import android.content.Context

interface DnsListener {

    /**
     * Called with the resolved IP string and the white and black flags for a host.
     */
    fun onDnsUpdate(context: Context, host: String, ips: String, white: Boolean, black: Boolean, carrier: String)

    /**
     * Every argument may be null, so implementations must handle missing values.
     */
    fun shouldApplyDns(context: Context?, host: String?, request: Int?, carrier: String?): Boolean

}
