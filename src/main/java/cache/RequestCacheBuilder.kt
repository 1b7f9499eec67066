/*
 * Adds chained key and expiry setup to a CacheLoader.
 */
package cache

interface RequestCacheBuilder<T> : CacheLoader<T> {
    fun setExpireAction(expireAction: () -> Boolean):RequestCacheBuilder<T>
    fun setKey(key:String):RequestCacheBuilder<T>
}
