/*
 * Contract for loading a list either on the calling thread or in the background.
 */
package cache

interface CacheLoader<T> {
    fun loadAsync()
    fun load(): List<T>
}
