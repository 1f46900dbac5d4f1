/*
 * Fetches messages by key from the messages.CodeWithMeUnattendedHostBundle properties, formatting
 * in its parameters.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.AbstractBundle

object CodeWithMeUnattendedHostBundle : AbstractBundle("messages.CodeWithMeUnattendedHostBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
