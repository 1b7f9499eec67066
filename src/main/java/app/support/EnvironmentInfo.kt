package app.support

/**
 * getCarrier may return null, and the tag supplier may too.
 */
interface EnvironmentInfo {
    fun isEnabled(): Boolean
    fun getCarrier(): String?
    fun getBrand(): String
    fun getDeviceId(): String
    fun getModel(): String
    fun setTagSupplier(supplier: () -> String?)
}
