/*
 * Supplies the app id, app version, and device model and brand.
 */
package app.support

interface AppInfoProvider {
    fun getAppId(): String
    fun getAppVersion(): String
    fun getModel(): String
    fun getBrand(): String
}
