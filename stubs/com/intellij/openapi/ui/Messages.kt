// Stand-in for the host platform: message dialogs, which print what they would show.
package com.intellij.openapi.ui

object Messages {
  fun showErrorDialog(message: String, title: String) {
    println("$title: $message")
  }
}
