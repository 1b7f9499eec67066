/*
 * A loader whose key can be set through withKey or passed to each load call.
 */
package cache

interface ListLoader<T> {
    fun withKey(key: String): ListLoader<T>
    fun load(key: String): List<T>
}
