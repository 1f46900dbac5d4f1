/*
 * Turns an external command line into a dialog request by passing the word after the command, or
 * null if none follows, to ProcessExternalCommandLine; it also performs registered actions by id.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.application.ApplicationStarter

/** Opens the dialog that a command line names after the command itself. */
class ShowDialogStarter : ApplicationStarter {
  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    ProcessExternalCommandLine(args.getOrNull(1), this).execute()

  fun invokeAction(actionId: String) {
    // An unknown id throws IllegalStateException.
    val action = ActionManager.getInstance().getAction(actionId) ?: error("No action $actionId")
    action.actionPerformed()
  }
}
