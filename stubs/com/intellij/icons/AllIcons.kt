// Stand-in for the host platform: its icons, blank and named.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

private fun namedIcon(name: String): Icon = object : Icon {
  // Draws nothing; the platform's icons paint an image.
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth() = 16
  override fun getIconHeight() = 16
  override fun toString() = name
}

object AllIcons {
  object General {
    val BalloonError = namedIcon("BalloonError")
    val Information = namedIcon("Information")
    val InspectionsOK = namedIcon("InspectionsOK")
  }
}
