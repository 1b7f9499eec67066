/*
 * Build environments. TEST and DEV both count as test-or-dev.
 */
package app.env

enum class ApiEnv{
    RELEASE,
    TEST,
    DEV,
}

val ApiEnv.isTestOrDev: Boolean
    get() = when (this) {
        ApiEnv.TEST ,ApiEnv.DEV-> true
        else -> false
    }
