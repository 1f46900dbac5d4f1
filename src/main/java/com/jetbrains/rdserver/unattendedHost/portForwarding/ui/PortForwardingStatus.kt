/*
 * Models a forwarded port's state as success, pending, or an error with a reason, and holds it
 * next to its icon in two reactive properties that both start as pending.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

sealed class PortForwardingStatus {
  object Success : PortForwardingStatus()

  object Pending : PortForwardingStatus() {
    val defaultIcon: Icon = AllIcons.General.Information

    /**
     * A null port gives the generic waiting text; otherwise the text names the target port, so
     * 8080 gives "Forwarding port 8080".
     */
    fun getMessage(port: ForwardedPort?): String =
      if (port == null) "Waiting for a port to forward" else "Forwarding port ${port.targetPortNumber}"
  }

  class Error(val reason: String) : PortForwardingStatus()
}

/** The status of a forwarded port and the icon that shows it. */
class PortForwardingStatusProperty {
  val status: Property<PortForwardingStatus> = Property(PortForwardingStatus.Pending)
  val icon: Property<Icon> = Property(PortForwardingStatus.Pending.defaultIcon)
}
