/*
 * Receives latitude and longitude through two callbacks, one for the fallback case.
 */
package app.support

interface GeoCallback {
    fun onLocation(latitude: Double, longitude: Double)
    fun onLocationFallback(latitude: Double, longitude: Double)
}
