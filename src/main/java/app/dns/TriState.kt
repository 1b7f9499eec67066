/*
 * Has three values, none, true and false, whose fixed Int values are -1, 1 and 0.
 */
package app.dns

/**
 * 三态枚举：无、真、假
 */
enum class TriState(val value: Int) {
    NONE(-1),

    TRUE(1),

    FALSE(0)
}
