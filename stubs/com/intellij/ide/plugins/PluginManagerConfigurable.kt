// Stand-in for the host platform: the plugins page of the settings.
package com.intellij.ide.plugins

import com.intellij.openapi.options.Configurable

class PluginManagerConfigurable : Configurable {
  override val displayName = "Plugins"

  override fun disposeUIResources() {}
}
