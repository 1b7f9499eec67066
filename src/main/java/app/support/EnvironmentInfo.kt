package app.support

/**
 * getBackupHost may return null, and the tag supplier may too.
 */
interface EnvironmentInfo {
    fun isEnabled(): Boolean
    fun getBackupHost(): String?
    fun getRegion(): String
    fun getDeviceId(): String
    fun getVersionName(): String
    fun setTagSupplier(supplier: () -> String?)
}
