// Stand-in for the host platform: its message bundle for remote development.
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.AbstractBundle

object PlatformSplitBundle : AbstractBundle("messages.PlatformSplitBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
