package com.synetec.coreutils.logger

/**
 * Level of a line handed to a [LogSink].
 */
enum class LogLevel {
    /**
     * Declared from least to most severe, so the ordinal rises with severity.
     */
    DEBUG,
    INFO,
    WARN,
    ERROR
}
