package app.support

/**
 * getCarrier may return null, and the tag supplier may too.
 */
interface EnvironmentInfo {
    fun isEnabled(): Boolean
    fun getCarrier(): String?
    fun getRegion(): String
    fun getDeviceId(): String
    fun getVersionName(): String
    fun setTagSupplier(supplier: () -> String?)
}
