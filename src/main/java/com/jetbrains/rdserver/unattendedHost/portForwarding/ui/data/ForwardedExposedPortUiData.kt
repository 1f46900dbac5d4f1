/*
 * Fills in the URL exposure variant, where the remote port is the target and the counterpart slot,
 * backed by the local port property, shows the exposed URL and is read-only.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** A port of the host exposed at a URL, which opens no server socket. */
class ForwardedExposedPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedPortUiData(lifetime, forwardedPort) {
  override val name = "Exposed"
  override val targetPortPrefix = "REMOTE"
  override val targetPortValueProperty: IProperty<String> = remotePortValueProperty
  override val counterpartPortPrefix = "URL"
  /**
   * The local port property holds URL text here, not a port number.
   */
  override val counterpartPortValueProperty: IProperty<String> = localPortValueProperty
  override val isReadOnly = true

  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox

  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl

  override fun getPortToForwardOrNull(): Int? = getValidPortNumberOrNull(remotePortValueProperty.value)

  /**
   * This is always null: an exposed port asks for no server socket port, whatever the counterpart
   * field holds.
   */
  override fun getPreferedServerSocketPortNumberOrNull(): Int? = null

  /**
   * On reset, a UrlExposure configuration writes its URL into the local port property, so the
   * counterpart column shows it. Any other configuration leaves the field as it was.
   */
  override fun onReset(forwardedPort: ForwardedPort) {
    (forwardedPort.configuration as? PortConfiguration.UrlExposure)?.let { localPortValueProperty.set(it.exposedUrl) }
  }
}
