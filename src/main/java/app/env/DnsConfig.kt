/*
 * Holds DNS settings plus an id bucket that is computed from idProvider on each read. Equality
 * compares only enableHttpDns, region, appVersion and enableZenbeLio.
 */
package app.env

import app.support.TextProvider
import kotlin.math.abs

class DnsConfig @JvmOverloads constructor(val enableHttpDns:Boolean,
                                          val region:String = "",
                                          val appVersion:String = "",
                                          val enableZenbeLio:Boolean = true,
                                          val isSyncUpdateDnsList:Boolean = false){

    val zenbeLioEnabled = enableZenbeLio
    /**
     *  region as upper
     */
    val regionUpper = region.toUpperCase()

    /**
     *  algorithm: (ABS(id_hash) % 100000)
     */
    val idHash : String get() =
            idProvider?.get()?.let {
                // Example: text whose hashCode is -12345678 gives 12345678 % 100000 = 45678. Null
                // or blank text gives an empty string.
                if(it.isNullOrBlank()) ""
                else (abs(it.hashCode()) % 100000L).toString()
            } ?: ""


    var idProvider:TextProvider? = null

    var innerList: List<String> = emptyList()

    /**
     * Any object that is not a DnsConfig falls back to identity equality.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is DnsConfig) {
            other.enableHttpDns == this.enableHttpDns &&
                    other.region == this.region &&
                    other.appVersion == this.appVersion &&
                    other.enableZenbeLio == this.enableZenbeLio
        } else super.equals(other)
    }

    override fun toString(): String {
        return "(enable=$enableHttpDns,region=$region,appVersion=$appVersion,enableUnit=$enableZenbeLio,innerList=$innerList)"
    }
}
