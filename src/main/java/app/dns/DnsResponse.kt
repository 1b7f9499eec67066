/*
 * Represents a lookup outcome that can only be created through Builder, whose three build methods
 * differ only in the flag passed to the private constructor. The init block makes buildAsDns
 * responses point to themselves as dnsResult and buildAsIp responses point to themselves as
 * ipResult, while build keeps whatever links the builder held. toBuilder copies every field into a
 * new Builder, so a response can be changed and rebuilt while keeping its links to earlier
 * responses.
 */
package app.dns

import okhttp3.httpdns.IpInfo

class DnsResponse private constructor(val request: DnsRequest,
                                     var dnsResult: DnsResponse?,
                                     var ipResult: DnsResponse?,
                                     val ipInfoList: List<IpInfo>?,
                                     val code: Int,
                                     val message: String,
                                     val payload: Any?,
                                     flags: Int = 0) {

    companion object {
        const val MASK_DNS: Int = 0x1
        const val MASK_DNS_IP: Int = 0x3
    }

    init {
        // The flags are matched by equality, not as bits, so 0x3 sets only ipResult, and buildAsIp
        // leaves dnsResult as the builder had it.
        when (flags) {
            MASK_DNS -> {
                dnsResult = this;
            }

            MASK_DNS_IP -> {
                ipResult = this;
            }

        }
    }

    /**
     * Success needs code 100 and a dnsResult; a buildAsDns response always has the second, since
     * it links to itself.
     */
    fun isSuccess() = (100 == code) && (dnsResult != null);

    override fun toString(): String {
        return "{ code:$code, message: $message," +
                "  list: <${ipInfoList}>," +
                "dnsResult: ${if (dnsResult == this) "self" else dnsResult}, ipResult: ${if (ipResult == this) "self" else ipResult} }"
    }

    class Builder(source: DnsRequest) {

        val request: DnsRequest = source

        /**
         * Copies every field from result; the links still point at the original responses, so a
         * rebuilt response keeps reaching them.
         */
        constructor(result: DnsResponse) : this(result.request) {
            dnsResult = result.dnsResult
            ipResult = result.ipResult
            ipInfoList = result.ipInfoList
            code = result.code
            message = result.message
            this.payload = result.payload
        }

        var dnsResult: DnsResponse? = null;

        var ipResult: DnsResponse? = null;

        /**
         * Stays -1 until setCode is called, so isSuccess is false by default.
         */
        var code: Int = -1
        var message: String = ""

        var ipInfoList: List<IpInfo>? = null;


        var payload: Any? = null;

        fun setCode(code: Int): Builder {
            this.code = code;
            return this;
        }

        fun setPayload(payload: Any): Builder {
            this.payload = payload
            return this;
        }

        fun setMessage(message: String): Builder {
            this.message = message;
            return this
        }

        fun setIpInfoListOrEmpty(ipInfoList: List<IpInfo>): Builder {
            this.ipInfoList = ipInfoList;
            return this;
        }

        fun buildAsDns(): DnsResponse {
            request ?: kotlin.run { throw IllegalStateException("domainUnit == null") }
            return DnsResponse(request, dnsResult, ipResult, ipInfoList, code, message, payload, MASK_DNS)
        }

        fun build(): DnsResponse {
            request ?: kotlin.run { throw IllegalStateException("domainUnit == null") }
            return DnsResponse(request, dnsResult, ipResult, ipInfoList, code, message, payload)
        }

        fun buildAsIp(): DnsResponse {
            request ?: kotlin.run { throw IllegalStateException("domainUnit == null") }
            return DnsResponse(request, dnsResult, ipResult, ipInfoList, code, message, payload, MASK_DNS_IP)
        }

    }

    fun getDnsResultLink(): DnsResponse? {
        return dnsResult;
    }

    fun getIpInfoListOrEmpty(): List<IpInfo> {
        // Returns a new empty list when none was set, so callers need no null check.
        return ipInfoList ?: mutableListOf();
    }

    fun toBuilder(): Builder {
        val builder = Builder(this);
        return builder;
    }
}
