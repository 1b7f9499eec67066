package db

/**
 * Where a new white list is announced. Nothing in this program listens for it, so the call ends here.
 */
object IpChangeNotifier {
    fun notifyWhiteListChange(hosts: List<String>) {
    }
}
