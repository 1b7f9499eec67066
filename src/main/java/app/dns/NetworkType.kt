/*
 * Network kinds, each carrying a fixed integer code from zero to three.
 */
package app.dns

enum class NetworkType(val code: Int) {
    DEFAULT(0), WIFI(1), CELLULAR(2), SUB_WIFI(3)

}
