/*
 * Fills in the reverse variant, which swaps the direct variant's roles: the client's local port is
 * the target, shown in the local URL grid, and the host's remote port is the counterpart, shown in
 * the remote text box.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** A local port of the client forwarded to a port of the host. */
class ForwardedReversePortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedPortUiData(lifetime, forwardedPort) {
  override val name = "Reverse"
  override val targetPortPrefix = "LOCAL"
  override val targetPortValueProperty: IProperty<String> = localPortValueProperty
  override val counterpartPortPrefix = "REMOTE"
  override val counterpartPortValueProperty: IProperty<String> = remotePortValueProperty
  override val isReadOnly = false

  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl

  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox

  /**
   * The port to forward is therefore read from the local text.
   */
  override fun getPortToForwardOrNull(): Int? = getValidPortNumberOrNull(localPortValueProperty.value)

  /**
   * The preferred server socket port comes from the remote text, and each of these is null unless
   * getValidPortNumberOrNull turns the text into a number.
   */
  override fun getPreferedServerSocketPortNumberOrNull(): Int? = getValidPortNumberOrNull(remotePortValueProperty.value)

  override fun onReset(forwardedPort: ForwardedPort) {}
}
