// Stand-in for the host platform: the one application, and the arguments the host restarts with.
package com.intellij.util

import com.intellij.openapi.application.Application

val application: Application = Application()

object Restarter {
  private var mainAppArgs: List<String> = emptyList()

  fun setMainAppArgs(args: List<String>) {
    mainAppArgs = args.toList()
  }
}
