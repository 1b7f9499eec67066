package com.heytap.nearx.okhttp.extension.weaknetdetect

/** Whether weak-network probing is supported: this build sends no probes, so it is not. */
object WeakNetSendUtil {
    val isSupportDetect = false
}
