package cache

/**
 * HttpLogger's threshold, from the most verbose up; a message below the logger's level is dropped.
 */
enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING,
    LEVEL_ERROR,
}
