package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.Protocol
import java.util.WeakHashMap

private val protocols = WeakHashMap<ClientAppSession, Protocol>()

/** The protocol that connects the host to the client of this session. */
val ClientAppSession.protocol: Protocol
  get() = synchronized(protocols) { protocols.getOrPut(this, ::Protocol) }
