package com.heytap.nearx.okhttp.extension.hubble

import db.Column

/**
 * A row of the Hubble table: the summed statistics of the calls that share one key (network,
 * carrier, method, address and host). The *_300ms .. *_3s counts are of the times over 300 ms,
 * 500 ms, 1 s and 3 s, each time in its highest bucket.
 */
@Suppress("PropertyName")
class HubbleEntity(@Column(unique = true) var key: String = "") {
    var network_type = ""
    var isp = ""
    var method = ""
    var dest_ip = ""
    var host = ""
    var dns_cnt = 0
    var dns_fail_cnt = 0
    var dns_suc_cnt = 0
    var dns_tm = 0L
    var dns_max_tm = 0L
    var dns_min_tm = 0L
    var connect_cnt = 0
    var connect_fail_cnt = 0
    var connect_suc_cnt = 0
    var connect_session_cnt = 0
    var connect_tm = 0L
    var connect_max_tm = 0L
    var connect_min_tm = 0L
    var connect_300ms_cnt = 0
    var connect_500ms_cnt = 0
    var connect_1s_cnt = 0
    var connect_3s_cnt = 0
    var header_cnt = 0
    var header_suc_cnt = 0
    var header_tm = 0L
    var call_cnt = 0
    var call_suc_cnt = 0
    var call_tm = 0L
    var call_300ms_cnt = 0
    var call_500ms_cnt = 0
    var call_1s_cnt = 0
    var call_3s_cnt = 0
}
