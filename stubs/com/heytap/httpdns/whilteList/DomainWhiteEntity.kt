package com.heytap.httpdns.whilteList

import db.Column

/** Stand-in for the HTTP-DNS SDK's white-list row: one host that HTTP DNS serves. */
data class DomainWhiteEntity(@Column(unique = true) var host: String = "")
