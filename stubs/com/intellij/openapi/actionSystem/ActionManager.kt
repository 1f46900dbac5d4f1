// Stand-in for the host platform: the actions, registered by id.
package com.intellij.openapi.actionSystem

import com.intellij.util.application
import java.util.concurrent.ConcurrentHashMap

fun interface AnAction {
  /**
   * Takes no event, unlike the platform's actionPerformed(AnActionEvent).
   */
  fun actionPerformed()
}

class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  fun registerAction(actionId: String, action: AnAction) {
    actions[actionId] = action
  }

  fun getAction(actionId: String): AnAction? = actions[actionId]

  companion object {
    fun getInstance(): ActionManager = application.getService(ActionManager::class.java)
  }
}
