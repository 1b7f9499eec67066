package com.heytap.httpdns.domainUnit

import db.Column

/**
 * Stand-in for the HTTP-DNS SDK's domain-unit row: the unit set of a host for a carrier
 * (`aug`), of a DNS type, valid until `expiredAt`.
 */
data class DomainUnitEntity(
    @Column(unique = true) var host: String = "",
    @Column(unique = true) var aug: String = "",
    var dnUnitSet: String = "",
    var expiredAt: Long = 0,
    var type: String = "",
)
