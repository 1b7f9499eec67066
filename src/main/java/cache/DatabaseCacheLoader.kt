/*
 * Loads a list through a CacheStore. When a key is set and present in the store, the stored list
 * is returned. Otherwise queryAction runs and any non-empty result is stored under the key. A
 * filter applied to the stored list can instead remove the entry, fire onSkip and return empty.
 * loadAsync runs the same load on the executor and drops the result.
 */
package cache

import java.util.concurrent.ExecutorService

/**
 * 数据库缓存加载器
 */
class DatabaseCacheLoader<T>(
    private val cacheCore: CacheStore<T>,
    private val queryAction: () -> List<T>,
    private val executor: ExecutorService
) : KeyedLoader<T> {
    companion object {
        const val TAG = "DatabaseCacheLoaderImpl"
    }

    private var key: String = ""
    private fun hasKey() = key.isNotEmpty()

    override fun withKey(key: String): KeyedLoader<T> {
        this.key = key
        return this
    }

    var filter: ((List<T>) -> Boolean)? = null
    var onSkip: (() -> Unit)? = null

    override fun loadAsync() {
        executor.execute {
            Thread.currentThread().name = "HeyUnionCacheasync"
            load()
        }
    }

    override fun load(): List<T> {
        // The filter receives cacheCore.get(key) even when the key is empty or absent. A null
        // filter never skips.
        if (filter?.invoke(cacheCore.get(key)) ?: false) {
            onSkip?.invoke()
            if (hasKey()) {
                cacheCore.remove(key)
            }
            return emptyList()
        }
        if (hasKey() && cacheCore.contains(key))
            return cacheCore.get(key)
        return queryAction().apply {
            if (hasKey() && this.isNotEmpty())
                cacheCore.put(key, this)
        }
    }
}
