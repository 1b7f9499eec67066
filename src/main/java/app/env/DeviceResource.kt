/*
 * Holds device-level dependencies and keeps a GSLB key both in a cache store and in
 * SharedPreferences, which the cache reads through as its loader source. It also builds lookup
 * keys from per-host and global version timestamps stored in preferences.
 */
package app.env

import android.content.Context
import android.content.SharedPreferences
import app.httpdns.gslb.GslbCommandHandler
import app.support.EnvironmentInfo
import cache.HttpLogger
import db.GslbDnsManager
import java.util.concurrent.ExecutorService

class DeviceResource(
    val context: Context,
    val logger: HttpLogger,
    val spConfig: SharedPreferences,
    val deviceInfo: EnvironmentInfo,
    val ioExecutor: ExecutorService){

    private val tag = "DeviceResource"

    init {
        // Hands getGslbKey to the device info as its tag supplier, so the device info can get the
        // current key when it needs it.
        deviceInfo.setTagSupplier { getGslbKey() }
    }

    private val lazyCache by lazy {
        GslbDnsManager.getOrCreateInstance(ioExecutor)
    }


    fun getGslbKey():String{
        val list = lazyCache?.queryLoader({
            val k = spConfig.getString("TAP-GSLB-KEY",null)
            k?.run {
                listOf(k)
            } ?: emptyList()
        })?.withKey("TAP-GSLB-KEY")?.load("TAP-GSLB-KEY")
        // Returns an empty string when neither the cache nor the preferences hold a key.
        return if(!list.isNullOrEmpty()) list[0] else ""
    }


    fun saveGslbKey(value:String?){
        if(value.isNullOrEmpty()){
            return
        }
        logger.debug(tag,"saveTapGslbKey value:$value")
        // Writes nothing when the key is unchanged. Otherwise it updates the cache store and then
        // commits to preferences synchronously.
        if(value != getGslbKey()){
            val store = lazyCache?.createStore()
            store?.put("TAP-GSLB-KEY",listOf(value))

            spConfig.edit()?.apply {
                putString("TAP-GSLB-KEY",value)
                commit()
            }
        }
    }

    fun buildLookupKey(host:String):String{
        // Example: a host timestamp of 5 and a global timestamp of 7 give "5,7". Missing entries
        // default to 0.
        return ""+getHostTimestamp(host)+","+getGlobalTimestamp()
    }

    fun getHostTimestamp(host:String):Long{
        return spConfig.getLong(GslbCommandHandler.getHostVersionKeyPrefix()+host,0)
    }

    fun getGlobalTimestamp():Long{
        return spConfig.getLong(GslbCommandHandler.getGlobalVersionKey(),0)
    }
}
