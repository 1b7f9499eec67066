/*
 * A cache loader that can be bound to a key, returning a loader for chaining.
 */
package cache

interface KeyedLoader<T> : CacheLoader<T> {
    fun withKey(key: String): KeyedLoader<T>
}
