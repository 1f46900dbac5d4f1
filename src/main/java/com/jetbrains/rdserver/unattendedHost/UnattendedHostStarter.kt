package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationStarter
import com.jetbrains.rdserver.ports.FixedHostPort

/** Starts the host unattended, with the options that follow the command. */
class UnattendedHostStarter : ApplicationStarter {
  override fun premain(args: List<String>) = UnattendedStarterUtil.premain()

  override suspend fun start(args: List<String>) =
    UnattendedStarterUtil.start(FixedHostPort(DEFAULT_PORT), args.drop(1).toMutableList())

  private companion object {
    const val DEFAULT_PORT = 5990
  }
}
