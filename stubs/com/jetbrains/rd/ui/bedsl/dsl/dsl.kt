// Stand-in for the host platform's UI model: builders of controls; a text box's validation rule runs on each change of its text.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeValidationResult
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import javax.swing.Icon

fun horizontalGrid(init: MutableList<BeControl>.() -> Unit) = BeGrid(mutableListOf<BeControl>().apply(init))

fun icon(lifetime: Lifetime, icon: IProperty<Icon>) = BeIcon(icon)

fun label(text: String) = BeLabel(BeRichText(text, null))

fun richText(text: BeRichText) = BeLabel(text)

fun textBox(text: IProperty<String>, lifetime: Lifetime) = BeTextBox(text)

fun BeGrid.setElement(control: BeControl) {
  items.clear()
  items += control
}

fun <T : BeControl> T.withMargin(margin: BeMargin): T = apply { this.margin = margin }

fun BeTextBox.withValidationRule(lifetime: Lifetime, rule: (String) -> ValidationCheckResult): BeTextBox = apply {
  text.advise(lifetime) {
    val result = rule(it)
    validationResult.set(BeValidationResult(result.states, result.message))
  }
}
