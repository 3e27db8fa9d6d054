/*
 * Log levels ordered from VERBOSE through FATAL, with NONE last.
 */
package ch.landerel.ccorebtlib.utils

enum class CAppLibLogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    NONE
}
