/*
 * Treats only command 5 as global scope; every other code, known or not, counts as host scope.
 */
package app.httpdns.gslb

internal object CommandScopeChecker {
    /**
     * 判断命令是否为全局作用域（跨域名生效）。
     *
     * @return true表示全局作用域，false表示域名作用域
     */
    fun isGlobalScope(cmd: Int): Boolean = cmd == GslbCommandHandler.CMD_RESET_DN_LIST_5
}
