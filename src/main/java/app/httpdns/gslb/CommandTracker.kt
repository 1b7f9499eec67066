/*
 * Filters one batch of parsed commands into a global list and a host list, which the handler then
 * executes. Commands arrive in ascending version order. addCommand checks each one against the
 * global or host version, advances that version when the command is accepted, and then applies
 * code-specific rules. Those rules depend on whether HTTP DNS is open for the host. Commands 2 and
 * 6 switch that state, so later commands in the same batch see the effect of earlier ones.
 */
package app.httpdns.gslb

import app.httpdns.gslb.CommandScopeChecker.isGlobalScope
import app.httpdns.gslb.GslbCommandHandler.Companion.CMD_DIRECT_DN_UNIT_SET_4
import app.httpdns.gslb.GslbCommandHandler.Companion.CMD_FORCE_LOCAL_DNS_2
import app.httpdns.gslb.GslbCommandHandler.Companion.CMD_RESET_DN_LIST_5
import app.httpdns.gslb.GslbCommandHandler.Companion.CMD_RESET_DN_UNIT_SET_1
import app.httpdns.gslb.GslbCommandHandler.Companion.CMD_RESET_IP_LIST_3
import app.httpdns.gslb.GslbCommandHandler.Companion.CMD_RESUME_HTTP_DNS_6

/**
 * 命令跟踪器（Command Tracker）
 *
 * 核心功能：管理和过滤 GSLB 命令列表，确保只有适用且最新的命令（全局和域名级）被选中执行。
 *
 * 主要方法：
 * - [addCommand]：尝试将命令添加到内部列表。它执行严格的版本检查过滤，丢弃旧命令或无效命令。
 */
internal class CommandTracker(
    var hostVersion: Long,
    var globalVersion: Long,
    val host: String,
    private var lastOpenHttpDns: Boolean
) {
    /**
     * Only command 5 is stored in globalCommands; commands 1 to 4 and 6 are stored in
     * hostCommands.
     */
    private val hostCommands: MutableList<CommandInfo> = mutableListOf()
    private val globalCommands: MutableList<CommandInfo> = mutableListOf()

    fun getHostCommands(): List<CommandInfo> = hostCommands.toList()

    fun getGlobalCommands(): List<CommandInfo> = globalCommands.toList()

    /**
     * 尝试将命令添加到内部列表，根据版本号过滤：
     * 1. 全局命令比较 [globalVersion]，域名命令比较 [hostVersion]。
     * 2. 只有当 [CommandInfo.version] 严格大于版本基准时，才认为命令有效并被考虑。
     *
     * @param command 待添加的命令信息。
     */
    fun addCommand(command: CommandInfo) {
        val cmd = command.cmd
        val version = command.version
        val args = command.args
        // Command 5 is checked against globalVersion; all other codes, unknown ones included, are
        // checked against hostVersion.
        val isGlobal = isGlobalScope(cmd)

        if (isGlobal) {
            if (version <= globalVersion) {
                return
            }
            globalVersion = version
        } else {
            if (version <= hostVersion) {
                return
            }
            // The version advances before the code-specific rules run, so a command dropped below
            // still blocks equal versions later in the batch. For example, with hostVersion 10, a
            // dropped '1,12' sets it to 12, and a later '3,12' is then rejected.
            hostVersion = version
        }

        when (cmd) {
            CMD_RESET_DN_UNIT_SET_1 -> {
                // Dropped while the host is on local DNS, whether from the stored flag or from an
                // earlier command 2 in this batch.
                if (!lastOpenHttpDns) {
                    return
                }
                hostCommands.add(CommandInfo(cmd, version, args))
            }

            CMD_FORCE_LOCAL_DNS_2 -> {
                lastOpenHttpDns = false
                // Discards every host command accepted so far in the batch and closes HTTP DNS, so
                // later commands 1, 3 and 4 are ignored until a 6 reopens it.
                hostCommands.clear()
                hostCommands.add(CommandInfo(cmd, version, args))
            }

            CMD_RESET_IP_LIST_3, CMD_DIRECT_DN_UNIT_SET_4 -> {
                if (!lastOpenHttpDns) {
                    return
                }
                // Keeps at most one entry per code, replacing any older entry of the same code
                // with this one.
                hostCommands.removeAll { it.cmd == cmd && it.version <= version }
                hostCommands.add(CommandInfo(cmd, version, args))
            }

            CMD_RESUME_HTTP_DNS_6 -> {
                // Reopens HTTP DNS for the rest of the batch; earlier entries, including a 2, stay
                // and run before this one.
                lastOpenHttpDns = true
                hostCommands.add(CommandInfo(cmd, version, args))
            }

            CMD_RESET_DN_LIST_5 -> {
                // 先清除旧版本，保证最新配置覆盖
                globalCommands.removeAll { it.cmd == cmd && it.version <= version }
                globalCommands.add(CommandInfo(cmd, version, args))
            }

            else -> return
        }
    }
}
