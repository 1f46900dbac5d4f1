package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.BeRichText

/** This text in the colour of [attributes], as the UI model shows it. */
fun String.toRichText(attributes: SimpleTextAttributes) = BeRichText(this, attributes.fgColor)
