/*
 * Loads a list on demand: the query runs only when the key is absent from the store, and a
 * non-empty result is stored for later calls.
 */
package cache

import java.util.concurrent.ExecutorService

class QueryCache<T>(private val cacheCore: CacheStore<T>, private val queryAction: () -> List<T>?, var executor: ExecutorService) : ListLoader<T> {
    private var key: String = ""

    private fun hasKey() = key.isNotEmpty()

    override fun withKey(key: String): ListLoader<T> {
        this.key = key
        return this
    }

    // The argument is the key to load; it replaces any key set through withKey.
    override fun load(key: String): List<T> {
        this.key = key
        if (hasKey() && !cacheCore.contains(this.key)) {
            val list = queryAction()

            // Null or empty results are not stored, so the next load with that key queries again.
            if (list?.isNotEmpty()==true) {
                cacheCore.put(this.key, list)
            }
        } else if (!hasKey()) {
            return emptyList()
        }

        return cacheCore.get(this.key)
    }
}
