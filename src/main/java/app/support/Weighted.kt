/*
 * Gives an integer weight for the implementing object.
 */
package app.support

interface Weighted {
    fun weight(): Int
}
