/*
 * Sends a request of type c and returns a d, or throws IOException.
 */
package app.support

import com.heytap.nearx.tangramconfig.h.c
import com.heytap.nearx.tangramconfig.h.d
import java.io.IOException

interface HttpClient {
    @Throws(IOException::class)
    fun doRequest(request: c):d
}
