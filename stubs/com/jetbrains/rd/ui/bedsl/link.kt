// Stand-in for the host platform's UI model: links, of which one to a URL prints what it would open.
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

fun link(text: String, lifetime: Lifetime, url: String) = BeLink(text) { println("Open $url") }

fun link(text: String, lifetime: Lifetime, action: () -> Unit) = BeLink(text, action)
