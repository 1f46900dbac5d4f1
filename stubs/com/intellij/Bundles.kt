// Stand-in for the host platform: a message bundle looks its key up in the bundle's properties where they ship, else shows the key.
package com.intellij

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

open class AbstractBundle(private val pathToBundle: String) {
  fun getMessage(key: String, vararg params: Any?): String {
    val pattern = try {
      ResourceBundle.getBundle(pathToBundle).getString(key)
    }
    catch (e: MissingResourceException) {
      key
    }
    return MessageFormat.format(pattern, *params)
  }
}

object CommonBundle : AbstractBundle("messages.CommonBundle") {
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
