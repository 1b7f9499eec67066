/*
 * Shared string codes exposed as companion constants.
 */
package app.env

class ErrorCodes{
    companion object{
        val hostNotInWhiteListCode = "CODE_HOST_NOT_IN_WHITE_LIST"

        val forceLocalCode = "CODE_FORCE_LOCAL"

        val domainUnitSetCode = "DOMAIN_UNIT_SET"
    }
}
