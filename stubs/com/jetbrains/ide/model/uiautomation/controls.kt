// Stand-in for the host platform's UI model: the controls that a row of a table is made of.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import java.awt.Color
import javax.swing.Icon

open class BeControl {
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String> = Property("")
  var margin: BeMargin? = null
}

class BeGrid(val items: MutableList<BeControl>) : BeControl()

class BeLink(val text: String, val onClick: () -> Unit) : BeControl()

class BeTextBox(val text: IProperty<String>) : BeControl() {
  val validationResult: IProperty<BeValidationResult> = Property(BeValidationResult(ValidationStates.validationPassed))
}

class BeIcon(val icon: IProperty<Icon>) : BeControl()

class BeLabel(val text: BeRichText) : BeControl()

class BeRichText(val text: String, val foreground: Color?)

class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

class BeValidationResult(val state: ValidationStates, val message: String? = null)

enum class ValidationStates { validationPassed, validationError }
