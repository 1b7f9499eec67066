/*
 * Derives China and release flags; the region comparison ignores case.
 */
package app.env

import java.util.Locale

class RegionConfig(val apiEnv: ApiEnv, val region:String){
    val isChina = region.toUpperCase(Locale.getDefault()) == "CN"
    val isRelease = apiEnv == ApiEnv.RELEASE
}
