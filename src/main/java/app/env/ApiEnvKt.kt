package app.env

/**
 * True only for TEST and DEV; RELEASE gives false.
 */
val ApiEnv.isTestOrDev: Boolean
    get() = when (this) {
        ApiEnv.TEST ,ApiEnv.DEV-> true
        else -> false
    }
