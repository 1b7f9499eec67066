/*
 * Registers a fixed user agent on a HeyCenter as a UserAgentProvider and reads it back; a null
 * center or no provider gives null.
 */
package app.support

import com.heytap.nearx.taphttp.core.HeyCenter

fun HeyCenter?.getUserAgent(): String? {
    return this?.getComponent(UserAgentProvider::class.java)?.getUserAgent()
}

fun HeyCenter.setUserAgent(userAgent: String) {
    regComponent(UserAgentProvider::class.java, object : UserAgentProvider {
        override fun getUserAgent(): String {
            return userAgent
        }
    })
}
