/*
 * Supplies a string, which may be null.
 */
package app.support

interface TextProvider {
    fun get(): String?
}
