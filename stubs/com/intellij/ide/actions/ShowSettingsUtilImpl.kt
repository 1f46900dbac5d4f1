// Stand-in for the host platform: the groups of the settings dialog.
package com.intellij.ide.actions

import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.project.Project

object ShowSettingsUtilImpl {
  fun getConfigurableGroups(project: Project, withIdeSettings: Boolean): Array<ConfigurableGroup> {
    val projectGroup = ConfigurableGroup(project.name)
    return if (withIdeSettings) arrayOf(projectGroup, ConfigurableGroup("IDE")) else arrayOf(projectGroup)
  }
}
