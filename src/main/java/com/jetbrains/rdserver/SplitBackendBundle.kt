/*
 * Fetches messages by key from the messages.SplitBackendBundle properties, formatting parameters
 * in.
 */
package com.jetbrains.rdserver

import com.intellij.AbstractBundle

object SplitBackendBundle : AbstractBundle("messages.SplitBackendBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
