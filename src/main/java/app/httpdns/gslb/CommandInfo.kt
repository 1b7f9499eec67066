/*
 * Holds one parsed command: its code, its version and the tokens that follow them.
 */
package app.httpdns.gslb

internal data class CommandInfo(
    val cmd: Int,
    val version: Long,
    val args: List<String>?
)
