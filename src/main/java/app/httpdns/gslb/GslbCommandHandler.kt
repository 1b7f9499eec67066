/*
 * Reads GSLB command headers from responses, filters the commands by version and executes them,
 * and builds request headers that report the versions already executed. dispatchCommand derives
 * the host from the URI and hands the raw commands to the IO executor, keyed by host so one batch
 * per host is processed at a time. processCommands parses and sorts the commands, runs them
 * through a fresh CommandTracker seeded from SharedPreferences, then executes global commands
 * before host commands. Each executor persists the version, and for commands 2 and 6 the per-host
 * force-local-DNS flag, which buildGslbHeaders reads back. Versions are persisted only when the
 * action succeeds.
 */
package app.httpdns.gslb

import android.content.SharedPreferences
import app.dns.DnsType
import app.env.DeviceResource
import app.util.HostUtils
import app.util.TimeUtils
import db.GslbDnsManager
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/**
 * GSLB 命令处理器
 *
 * 核心功能：
 * 1. 维护本地 GSLB 版本号（全局与单域名），用于向服务端声明当前已执行到的命令版本。
 * 2. 异步解析来自响应头的 GSLB 命令列表，筛选并执行本地较新的、有效的命令。
 */
internal class GslbCommandHandler(
    private val httpDnsCore: GslbDnsManager
) {
    private val config: DeviceResource = httpDnsCore.dnsCore
    private val logger = config.logger
    /**
     * Command batches run here, off the caller's thread.
     */
    private val executor: ExecutorService = config.ioExecutor

    // 避免重复执行命令
    private val runningCommands = ConcurrentHashMap<String, String>()
    private val prefs = config.spConfig
    /**
     * Serialises global command execution, so only one route check for command 5 runs at a time
     * across batches.
     */
    private val lock = Any()

    companion object {
        fun getGlobalVersionKey(): String = GLOBAL_VERSION_KEY

        fun getHostVersionKeyPrefix(): String = HOST_VERSION_KEY_PREFIX

        const val CMD_RESET_DN_UNIT_SET_1 = 1
        const val CMD_FORCE_LOCAL_DNS_2 = 2
        const val CMD_RESET_IP_LIST_3 = 3
        const val CMD_DIRECT_DN_UNIT_SET_4 = 4
        const val CMD_RESET_DN_LIST_5 = 5
        const val CMD_RESUME_HTTP_DNS_6 = 6

        private const val TAG = "Glsb Command Handler"

        private const val GLOBAL_VERSION_KEY = "gslb_cmd_ver_global"
        private const val HOST_VERSION_KEY_PREFIX = "gslb_cmd_ver_host_"
        private const val GLOBAL_EXEC_TIME_KEY = "gslb_cmd_ver_global_exec_time"

        // Gives a readable name for logs, falling back to the number for unknown codes.
        private fun commandName(cmd: Int): String = when (cmd) {
            CMD_RESET_DN_UNIT_SET_1 -> "CMD_RESET_DN_UNIT_SET_1"
            CMD_FORCE_LOCAL_DNS_2 -> "CMD_FORCE_LOCAL_DNS_2"
            CMD_RESET_IP_LIST_3 -> "CMD_RESET_IP_LIST_3"
            CMD_DIRECT_DN_UNIT_SET_4 -> "CMD_DIRECT_DN_UNIT_SET_4"
            CMD_RESET_DN_LIST_5 -> "CMD_RESET_DN_LIST_5"
            CMD_RESUME_HTTP_DNS_6 -> "CMD_RESUME_HTTP_DNS_6"
            else -> "$cmd"
        }
    }

    // 比较器按照版本号升序，保证低版本先执行
    private class VersionComparator : Comparator<CommandInfo> {
        /**
         * 比较两个 [CommandInfo] 对象的版本号。按照版本号 [CommandInfo.version] 的升序排列，用于确保命令按版本顺序执行。
         */
        override fun compare(o1: CommandInfo, o2: CommandInfo): Int = o1.version.compareTo(o2.version)
    }

    /**
     * 获取当前全局 GSLB 命令版本号。
     *
     * 返回本地存储的全局命令版本号，该版本号用于 `TAP-GSLB` 请求头中。
     */
    fun getGlobalVersion(): Long = prefs.getLong(GLOBAL_VERSION_KEY, 0)

    /**
     * 构建 GSLB 相关的请求头。
     *
     * 生成必须包含在 HTTP 请求中的头部，如 `TAP-GSLB`（版本信息）和 `LOCAL-DNS`（强制本地 DNS）。
     *
     * @param host 目标主机名。
     */
    fun buildGslbHeaders(host: String): Map<String, String> {
        val headers = linkedMapOf<String, String>()
        headers["TAP-GSLB"] = ""
        // The value is 'hostVersion,globalVersion'. For example, '7,3' when the host has stored 7
        // and the global version is 3; each is 0 when never saved.
        headers["TAP-GSLB"] = "${getHostVersion(host)},${getGlobalVersion()}"
        // This flag is set true by command 2 and false by command 6 for this host.
        val forceLocalDns = prefs.getBoolean("gslb_force_local_dns_$host", false)
        if (forceLocalDns) {
            headers["LOCAL-DNS"] = "1"
        }
        return headers
    }

    // --- 版本存储和获取辅助方法 ---

    private fun SharedPreferences.saveGlobalVersion(version: Long) {
        // apply() writes asynchronously, so the value is readable from these prefs at once but
        // reaches disk later.
        this.edit().putLong(GLOBAL_VERSION_KEY, version).apply()
    }

    private fun SharedPreferences.saveHostVersion(host: String, version: Long) {
        this.edit().putLong(HOST_VERSION_KEY_PREFIX + host, version).apply()
    }

    /**
     * 异步调度并执行 GSLB 命令。
     *
     * 这是命令处理的入口：解析 URI 和头部值，对重复请求进行去重，并将命令解析任务分发到 IO 线程池中执行。
     *
     * @param rawUri 完整的请求 URI。
     * @param headerValue GSLB 响应头中包含的命令串。
     */
    fun dispatchCommand(rawUri: String?, headerValue: String) {
        if (rawUri.isNullOrEmpty()) return
        val uri = if (rawUri.startsWith("https://") || rawUri.startsWith("http://")) {
            URL(rawUri)
        } else {
            URL("https://$rawUri")
        }

        val host = uri.host.orEmpty()
        // An empty header yields a single empty entry, which parsing later discards.
        val commands = headerValue.split(";")
        if (commands.isEmpty() || host.isEmpty()) {
            logger.info(TAG, "gslb headerValue or host is null or empty ")
            return
        }
        // A quick check on the calling thread skips a host whose earlier batch is still running;
        // the putIfAbsent below makes the final decision.
        val pendingInService = runningCommands.containsKey(host)
        if (pendingInService) {
            val existingCmd = runningCommands[host]
            logger.info(TAG, "$host gslb cmd:$existingCmd is running")
            return
        }
        executor.execute {
            // putIfAbsent returns null only for the first claimer, so if two dispatches for one
            // host pass the earlier check, only one processes its batch. The entry is removed
            // afterwards so the next header for that host can run.
            val runningHeader = runningCommands.putIfAbsent(host, headerValue)
            if (runningHeader.isNullOrEmpty()) {
                processCommands(uri, commands)
                runningCommands.remove(host)
            }
        }
    }

    /**
     * 执行全局 GSLB 命令。
     *
     * 处理影响所有域名的命令（CMD_RESET_DN_LIST_5）。
     *
     * @param host 触发命令的请求所属主机。
     * @param command 待执行的命令信息。
     */
    private fun executeGlobalCommand(host: String, command: CommandInfo) {
        logger.info(TAG, "execute Global Command:${commandName(command.cmd)} info:$command")
        synchronized(lock) {
            when (command.cmd) {
                CMD_RESET_DN_LIST_5 -> {
                    // The version is saved only if the forced synchronous route check succeeds. A
                    // failed run leaves the stored global version behind, so the same command
                    // passes the filter again when it next arrives.
                    val refreshAllRet = httpDnsCore.runRouteCheck(force = true, syncQuery = true)
                    if (refreshAllRet) {
                        prefs.saveGlobalVersion(command.version)
                    }
                }
            }
        }
    }

    /**
     * 批量处理 GSLB 命令列表。
     *
     * 步骤：
     * 1. 解析命令字符串，构造 [CommandInfo] 列表。
     * 2. 使用 [CommandTracker] 对命令进行版本过滤和去重。
     * 3. 依次执行筛选后的全局命令和域名命令。
     *
     * @param uri 命令来源的 URI。
     * @param commands 原始命令字符串列表（每条命令以逗号分隔）。
     */
    private fun processCommands(uri: URL?, commands: List<String>) {

        val host = uri?.host.orEmpty()
        val forceLocalDns = prefs.getBoolean("gslb_force_local_dns_$host", false)
        logger.info(TAG, "origin commands is $commands")
        logger.info(TAG, "forceLocalDns status: $forceLocalDns, hostVersion:${getHostVersion(host)}, global version:${getGlobalVersion()}")
        // A host forced to local DNS starts the tracker with HTTP DNS closed, so its commands 1, 3
        // and 4 are dropped unless a 6 in the batch reopens it.
        val tracker = CommandTracker(getHostVersion(host), getGlobalVersion(), host, !forceLocalDns)
        // Each entry is split on commas with trailing empty tokens dropped; for example,
        // '4,20,a,b,' becomes [4, 20, a, b]. Entries with fewer than two tokens, or with a
        // non-numeric code or version, are discarded. The rest are sorted stably by ascending
        // version before the tracker sees them.
        commands.asSequence()
            .map { it.split(",").dropLastWhile { token -> token.isEmpty() } }
            .map { tokens ->
                if (tokens.size >= 2) {
                    val cmd = tokens[0].trim().toIntOrNull()
                    val version = tokens[1].trim().toLongOrNull()
                    if (cmd == null || version == null) {
                        logger.info(TAG, "ignore malformed gslb command:$tokens")
                        null
                    } else {
                        // args keeps only the tokens after code and version, so '4,20,a,b' gives
                        // args [a, b].
                        val args = tokens.toMutableList()
                        args.removeAt(0)
                        args.removeAt(0)
                        CommandInfo(cmd, version, args)
                    }
                } else {
                    null
                }
            }
            .filterNotNull()
            .toList()
            .sortedWith(VersionComparator())
            .forEach { tracker.addCommand(it) }
        val globalCommands = tracker.getGlobalCommands()
        logger.info(TAG, "available global commands is $globalCommands")
        // Global commands run before host commands, and one command's failure does not stop the
        // others.
        for (command in globalCommands) {
            executeGlobalCommand(host, command)
        }
        val hostCommand = tracker.getHostCommands()
        logger.info(TAG, "available host commands is $hostCommand")
        // Each host command saves its own version on success. If '3,11' fails and '6,12' succeeds,
        // the stored host version ends at 12, and the filter later rejects '3,11'.
        for (command in hostCommand) {
            executeHostCommand(host, command)
        }
    }

    /**
     * Returns 0 when the host has no saved version, so any positive command version passes the
     * tracker filter.
     */
    private fun getHostVersion(host: String): Long = prefs.getLong(HOST_VERSION_KEY_PREFIX + host, 0)

    /**
     * 执行域名级别 GSLB 命令。
     *
     * 处理仅对特定域名有效的命令（如重置 IP 列表、直接对应单元集）。
     *
     * @param host 触发命令的主机。
     * @param command 待执行的命令信息。
     */
    private fun executeHostCommand(host: String, command: CommandInfo) {
        val hostExistInWhiteList = httpDnsCore.isWhiteHost(host)
        // Hosts outside the white list skip all host commands and keep their stored version, so
        // the same commands can pass the filter again later.
        if (!hostExistInWhiteList) {
            logger.info(TAG, "ignore host cmd by not in the white list")
            return
        }
        logger.info(TAG, "will execute host cmd:${commandName(command.cmd)} info:$command")
        when (command.cmd) {
            CMD_RESET_DN_UNIT_SET_1 -> {
                val refreshHostRet = httpDnsCore.refreshHost(host, true)
                // On failure this returns before the version is saved.
                if (!refreshHostRet) {
                    return
                }
                prefs.saveHostVersion(host, command.version)
            }

            CMD_FORCE_LOCAL_DNS_2 -> {
                // Commands 2 and 6 only switch the flag read by buildGslbHeaders and
                // processCommands, and they save their version unconditionally.
                prefs.edit().putBoolean("gslb_force_local_dns_$host", true).apply()
                prefs.saveHostVersion(host, command.version)
            }

            CMD_RESET_IP_LIST_3 -> {
                val refreshHostRet = httpDnsCore.refreshHostCache(host, true)
                if (!refreshHostRet) {
                    return
                }
                prefs.saveHostVersion(host, command.version)
            }

            CMD_DIRECT_DN_UNIT_SET_4 -> {
                val args = command.args
                // Returns without saving when HostUtils.listSize of the argument count is below 3;
                // only the first argument is used, normalised by HostUtils.normalizeHost.
                if (HostUtils.listSize(args?.size) < 3) {
                    return
                }
                val zenbeLioSet = HostUtils.normalizeHost(command.args!![0])
                // Passes a time 3600000 ms (one hour) after now, and the HTTP DNS type code as a
                // string.
                val refreshRet = httpDnsCore.tryRefreshHost(
                    host, zenbeLioSet, TimeUtils.currentTimeMillis() + 3600000, DnsType.TYPE_HTTP.code.toString(), true
                )
                if (!refreshRet) {
                    return
                }
                prefs.saveHostVersion(host, command.version)
            }

            CMD_RESUME_HTTP_DNS_6 -> {
                prefs.edit().putBoolean("gslb_force_local_dns_$host", false).apply()
                prefs.saveHostVersion(host, command.version)
            }
        }
    }

}
