package app.util

import okhttp3.httpdns.IpInfo
import kotlin.random.Random

object ListUtils {
    /**
     * Reorders the list in place at random, heavier addresses more likely first; addresses of
     * weight 0 go last, in their order. A list that cannot be changed stays as it is.
     */
    fun randomWeighted(list: List<IpInfo>, weightOf: (String) -> Int) {
        val mutable = list as? MutableList<IpInfo> ?: return
        val keyed = mutable.map { ip ->
            val weight = weightOf(ip.ip)
            ip to if (weight > 0) Math.pow(Random.nextDouble(), 1.0 / weight) else -1.0
        }
        mutable.clear()
        keyed.sortedByDescending { it.second }.mapTo(mutable) { it.first }
    }
}
