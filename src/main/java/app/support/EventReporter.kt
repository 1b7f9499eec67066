/*
 * Reports a call event with a taggable source and extra values.
 */
package app.support

import cache.CallEvent

interface EventReporter {
    fun report(event: CallEvent, taggable: Taggable, vararg msg: Any)
}
