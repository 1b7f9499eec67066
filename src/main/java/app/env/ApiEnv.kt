package app.env

/**
 * Only RELEASE makes RegionConfig.isRelease true.
 */
enum class ApiEnv{
    RELEASE,
    TEST,
    DEV,
}
