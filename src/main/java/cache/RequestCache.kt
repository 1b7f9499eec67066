/*
 * Builds a request-backed cache set up by chained setKey and setExpireAction calls before load.
 * load refetches when the expiry check returns true, fetches when the key is absent, and otherwise
 * reads the store; loadAsync runs the same load on the executor and discards its result.
 */
package cache

import java.util.concurrent.ExecutorService

class RequestCache<T>(private val cacheCore: CacheStore<T>, private val requestAction: () -> List<T>, var executor: ExecutorService) : RequestCacheBuilder<T> {
    private var expireAction: (() -> Boolean)? = null
    private var key: String = ""

    private fun refresh(cache: RequestCache<T>) {
        cache.load()
    }

    override fun setExpireAction(expireAction: () -> Boolean): RequestCacheBuilder<T> {
        this.expireAction = expireAction
        return this
    }

    private fun hasKey() = key.isNotEmpty()

    override fun setKey(key: String): RequestCacheBuilder<T> {
        this.key = key
        return this
    }


    override fun loadAsync() {
        executor.execute {
            Thread.currentThread().name = "1HeyUnionCacheasync"
            this.refresh(this)
        }

    }

    override fun load() :List<T> {
        // A null expiry check counts as not expired; when expired, the fetch happens even with no
        // key set, though nothing is then stored.
        if (expireAction?.invoke() == true) {
            val list = requestAction()

            if (hasKey() && list.isNotEmpty()) {
                cacheCore.put(key, list)
            }
        } else if (hasKey() && !cacheCore.contains(key)) {
            val list = requestAction()

            if (hasKey() && list.isNotEmpty()) {
                cacheCore.put(key, list)
            }
        } else if (!hasKey()) {
            return emptyList()
        }

        return cacheCore.get(key)
    }

    companion object {
        const val REQUEST_CACHE_TAG = "requestCache"
    }

}
