package app.dns3

/**
 *  dns request
 */
data class DnsIndex(val host:String,
                    val port:Int? = null,
                    val tags: HashMap<String, String>? = null,
                    var zenbeLio: String? = null,
                    var carrier: String? = null)
