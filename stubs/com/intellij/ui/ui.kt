// Stand-in for the host platform: the UI choice, the icon loader and text attributes.
package com.intellij.ui

import java.awt.Color

object ExperimentalUI {
  private var newUI = true

  fun isNewUI(): Boolean = NewUiValue.sessionOverride ?: newUI

  fun setNewUI(value: Boolean) {
    newUI = value
  }
}

object NewUiValue {
  internal var sessionOverride: Boolean? = null

  fun overrideNewUiForOneRemDevSession(value: Boolean) {
    sessionOverride = value
  }
}

object IconManager {
  private var activated = false

  fun activate(loader: Any?) {
    activated = true
  }
}

class SimpleTextAttributes(val fgColor: Color?) {
  companion object {
    val GRAY_ATTRIBUTES = SimpleTextAttributes(Color.GRAY)
  }
}
