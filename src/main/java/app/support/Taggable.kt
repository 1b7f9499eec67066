/*
 * Returns a tag of the given class, or null.
 */
package app.support

interface Taggable {
    fun <T> tag(type: Class<out T>): T?
}
