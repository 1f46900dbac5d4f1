/*
 * Fills in the direct variant of the forwarded port UI data, where the host's port is the target,
 * shown in the remote text box, and the client's local port is the counterpart, shown in the local
 * URL grid. The reverse variant swaps these roles, and the exposed one keeps them but shows a URL
 * instead.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** A port of the host forwarded to a local port of the client. */
class ForwardedDirectPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedPortUiData(lifetime, forwardedPort) {
  override val name = "Direct"
  override val targetPortPrefix = "REMOTE"
  override val targetPortValueProperty: IProperty<String> = remotePortValueProperty
  override val counterpartPortPrefix = "LOCAL"
  override val counterpartPortValueProperty: IProperty<String> = localPortValueProperty
  override val isReadOnly = false

  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox

  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl

  /**
   * The port to forward is read from the remote text, and getValidPortNumberOrNull decides whether
   * it becomes a number or null.
   */
  override fun getPortToForwardOrNull(): Int? = getValidPortNumberOrNull(remotePortValueProperty.value)

  /**
   * The preferred server socket port comes from the local text in the same way.
   */
  override fun getPreferedServerSocketPortNumberOrNull(): Int? = getValidPortNumberOrNull(localPortValueProperty.value)

  /**
   * Reset restores nothing here, unlike the exposed variant, which copies its URL back.
   */
  override fun onReset(forwardedPort: ForwardedPort) {}
}
