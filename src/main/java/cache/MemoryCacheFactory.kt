/*
 * Builds in-memory loaders that share one ConcurrentHashMap per factory, so a list put through one
 * loader's store is visible to the others under the same key. Each loader gets a fresh store view
 * over that map plus the factory's executor. create is the only way to build a factory and falls
 * back to a shared fixed pool.
 */
package cache

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MemoryCacheFactory<T> private constructor(private val executor: ExecutorService) :CacheFactory<T> {

    companion object {
        /**
         * Every factory built on the default shares this five-thread pool.
         */
        private val defaultExecutor: ExecutorService by lazy { Executors.newFixedThreadPool(5) }

        fun <T> create(executor: ExecutorService=defaultExecutor):CacheFactory<T>{
            return MemoryCacheFactory(executor)
        }
    }

    /**
     * Keyed by cache key; writing a key again keeps only the latest list.
     */
    private val cacheMap = ConcurrentHashMap<String,List<T>>()


    override fun keyedLoader(queryAction: () -> List<T>): KeyedLoader<T> {
        return DatabaseCacheLoader(createStore(), queryAction,executor)
    }
    override fun queryLoader(queryAction: () -> List<T>): ListLoader<T> {
        return QueryCache(createStore(), queryAction,executor)
    }
    override fun listLoader(requestAction: () -> List<T>): RequestCacheBuilder<T> {
        return RequestCache(createStore(), requestAction,executor)
    }


    override fun createStore(): CacheStore<T> {
        return object : CacheStore<T> {
            override fun put(key: String, data: List<T>) {
                cacheMap.put(key,data)
            }

            override fun contains(key: String): Boolean {
                return cacheMap.containsKey(key)
            }

            override fun get(key: String): List<T> {
                // A missing key yields an empty list rather than null.
                return cacheMap[key] ?: listOf()
            }

            override fun remove(key: String) {
                cacheMap.remove(key)
            }
        }
    }

}
