// Stand-in for the host platform: its logger, written to java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val log: java.util.logging.Logger) {
  val isDebugEnabled: Boolean
    get() = log.isLoggable(Level.FINE)

  fun info(message: String) = log.info(message)

  fun debug(message: String) = log.fine(message)

  companion object {
    // The logger is named after the bare class name, whereas the platform prefixes it with #.
    fun getInstance(cls: Class<*>) = Logger(java.util.logging.Logger.getLogger(cls.name))
  }
}

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}
