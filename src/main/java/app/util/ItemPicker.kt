package app.util

import app.support.Weighted
import kotlin.random.Random

/**
 * Weighted random choice.
 */
object ItemPicker {
    object Selector {
        /** Each item is chosen with a chance in proportion to its weight; with no weight at all, the first. */
        fun <T : Weighted> pick(list: List<T>): T? {
            val total = list.sumOf { it.weight().coerceAtLeast(0) }
            if (total == 0) return list.firstOrNull()
            var point = Random.nextInt(total)
            return list.first { item -> item.weight().coerceAtLeast(0).let { point -= it; point < 0 } }
        }
    }
}
