package com.jetbrains.rdserver.ports

/** The port on which the host listens for clients. */
interface HostPort {
  val port: Int
}

class FixedHostPort(override val port: Int) : HostPort
