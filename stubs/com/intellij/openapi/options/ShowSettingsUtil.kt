// Stand-in for the host platform: the settings dialog, which prints what it would show.
package com.intellij.openapi.options

import com.intellij.openapi.project.Project
import com.intellij.util.application

interface Configurable {
  val displayName: String

  fun disposeUIResources()
}

class ConfigurableGroup(val displayName: String)

open class ShowSettingsUtil {
  /**
   * Prints and returns true; the platform's opens a dialog and reports OK.
   */
  fun editConfigurable(project: Project, configurable: Configurable): Boolean {
    println("Settings of ${project.name}: ${configurable.displayName}")
    return true
  }

  fun showSettingsDialog(project: Project, vararg groups: ConfigurableGroup) {
    println("Settings of ${project.name}: ${groups.joinToString { it.displayName }}")
  }

  companion object {
    fun getInstance(): ShowSettingsUtil = application.getService(ShowSettingsUtil::class.java)
  }
}
