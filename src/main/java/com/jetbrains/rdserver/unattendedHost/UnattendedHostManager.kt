package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.application
import com.jetbrains.rdserver.ports.HostPort
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI

/** Runs the host unattended: it listens where a client can join it, and names the link to join with. */
class UnattendedHostManager {
  private var unattendedMode = false
  private var serverSocket: ServerSocket? = null

  fun setUnattendedMode(value: Boolean) {
    unattendedMode = value
  }

  /** Listens on [port] at [listenAddress], at the loopback address when none is given. */
  fun initUnattendedMode(listenAddress: InetAddress?, port: HostPort) {
    serverSocket = ServerSocket(port.port, 50, listenAddress ?: InetAddress.getLoopbackAddress())
  }

  fun remoteDevDirectLink(): String? =
    serverSocket?.let { URI("tcp", null, it.inetAddress.hostAddress, it.localPort, null, null, null).toString() }

  companion object {
    /** Set to true or 1 to trust every project the host opens. */
    const val TRUST_ALL_PROJECTS_PROPERTY = "unattendedHost.trustAllProjects"

    fun getInstance(): UnattendedHostManager = application.getService(UnattendedHostManager::class.java)

    fun toBooleanWithNumerics(value: String?): Boolean? = when (value?.lowercase()) {
      "true", "1" -> true
      "false", "0" -> false
      else -> null
    }

    val shouldTrustAllProjects: Boolean
      get() = toBooleanWithNumerics(System.getProperty(TRUST_ALL_PROJECTS_PROPERTY)) == true
  }
}

/** The session of the client that controls this host. */
val Application.controllerSession: ClientAppSession
  get() = getService(ClientAppSession::class.java)
