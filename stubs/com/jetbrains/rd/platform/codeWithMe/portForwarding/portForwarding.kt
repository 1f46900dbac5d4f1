// Stand-in for the host platform's port forwarding: the ports forwarded for each client and how each is forwarded.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

sealed class PortConfiguration {
  class PerClientTcpForwarding(val isReversed: Boolean = false) : PortConfiguration()

  class UrlExposure(val exposedUrl: String) : PortConfiguration()
}

val PortConfiguration.isExposedPort: Boolean
  get() = this is PortConfiguration.UrlExposure

val PortConfiguration.isPerClientReversedForwardedPort: Boolean
  get() = this is PortConfiguration.PerClientTcpForwarding && isReversed

/** A port forwarded to [targetPortNumber] on its target's side: the host's, or the client's for a reversed port. */
class ForwardedPort(val targetPortNumber: Int, val configuration: PortConfiguration) {
  val presentation = Presentation()

  class Presentation {
    var name: String? = null
    var description: String? = null
    var icon: Icon? = null
    var tooltip: String? = null
  }
}

class PerClientPortForwardingManager {
  val ports: MutableList<ForwardedPort> = CopyOnWriteArrayList()

  companion object {
    private val managers = WeakHashMap<ClientAppSession, PerClientPortForwardingManager>()

    fun getInstance(session: ClientAppSession) = synchronized(managers) {
      managers.getOrPut(session, ::PerClientPortForwardingManager)
    }
  }
}
