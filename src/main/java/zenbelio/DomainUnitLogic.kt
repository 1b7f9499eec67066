package zenbelio

import app.env.DeviceResource
import app.env.DnsConfig
import app.util.HostUtils
import app.util.TimeUtils
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import db.DnsDao
import java.util.concurrent.ConcurrentHashMap

/**
 * The domain-unit set of each host on the current carrier, in memory and in the DNS database,
 * until it expires. [specialNullSet] records that a host has no set.
 */
class DomainUnitLogic(
    dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dnsDao: DnsDao,
    statHelper: HttpStatHelper?
) {
    private val sets = ConcurrentHashMap<String, DomainUnitEntity>()

    private fun carrier() = HostUtils.normalize(deviceResource.deviceInfo.getCarrier())

    /** The unexpired set of the host, or null. */
    fun lookup(host: String): String? {
        val carrier = carrier()
        val entity = sets[host + carrier]
            ?: dnsDao.queryDomainUnits(host).firstOrNull { it.aug == carrier }?.also { sets[host + carrier] = it }
        return entity?.takeIf { it.expiredAt > TimeUtils.now() }?.dnUnitSet
    }

    /** Keeps the set until [expiredAt]; false for an empty set. */
    fun update(host: String, set: String, expiredAt: Long, type: String): Boolean {
        if (set.isEmpty()) return false
        val entity = DomainUnitEntity(host, carrier(), set, expiredAt, type)
        dnsDao.updateZenbeLioSet(entity)
        sets[host + entity.aug] = entity
        return true
    }

    companion object {
        const val specialNullSet = "-"
    }
}
