/*
 * Contract for deciding when stored statistics are reported and for reporting them; HubbleDao
 * calls the check after each merged write.
 */
package com.heytap.nearx.okhttp.extension.hubble

import android.content.Context
import cache.HttpLogger
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig

interface IDaoCheckStrategy {

    fun checkIfNeedPushData(context: Context?, center : HeyCenter?, config: HttpStatConfig?, logger: HttpLogger)

    fun pushData(context: Context?, config: HttpStatConfig?, logger: HttpLogger)
}
