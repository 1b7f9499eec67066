package app.util

import java.security.MessageDigest

/**
 * Signs request and response text: the SHA-256 digest of its UTF-8 bytes, in lower-case hex.
 */
object HostSigner {
    fun sign(params: String): String =
        MessageDigest.getInstance("SHA-256").digest(params.toByteArray()).joinToString("") { "%02x".format(it) }
}
