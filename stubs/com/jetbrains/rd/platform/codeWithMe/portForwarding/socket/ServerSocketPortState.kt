// Stand-in for the host platform's port forwarding: the state of the server socket that a forwarded port opens.
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

sealed class ServerSocketPortState {
  class Assigned(val port: Int) : ServerSocketPortState()

  class FailedToAssign(val reason: String) : ServerSocketPortState()

  object NotAssigned : ServerSocketPortState()
}
