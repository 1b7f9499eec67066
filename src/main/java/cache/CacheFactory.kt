/*
 * Declares factories for keyed, query and list loaders and for a list cache store. The companion
 * builds instances through MemoryCacheFactory.
 */
package cache

import java.util.concurrent.ExecutorService

interface CacheFactory<T> {
    fun keyedLoader(loader: () -> List<T>): KeyedLoader<T>
    fun queryLoader(loader: () -> List<T>): ListLoader<T>
    fun listLoader(loader: () -> List<T>): RequestCacheBuilder<T>

    fun createStore(): CacheStore<T>

    companion object {
        fun <T> createDefault(): CacheFactory<T> {
            // uses the factory's default executor
            return MemoryCacheFactory.create()
        }

        // Like createDefault, but passes the given executor to MemoryCacheFactory.
        fun <T> createWithExecutor(executor: ExecutorService): CacheFactory<T> {
            return MemoryCacheFactory.create(executor)
        }
    }
}
