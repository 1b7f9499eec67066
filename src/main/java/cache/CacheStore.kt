/*
 * Map-like store of lists addressed by string key, with membership and removal.
 */
package cache

interface CacheStore<T> {
    fun put(key: String, list: List<T>)
    fun contains(key: String): Boolean
    fun get(key: String): List<T>
    fun remove(key: String)
}
