/*
 * Checks that the two filters split forwarded ports by direction as well as by port number.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration.PerClientTcpForwarding
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ForwardedPortsFilterTest {
  @Test
  fun `each side finds only its own ports with that number`() {
    val backend = ForwardedPort(8080, PerClientTcpForwarding())
    // isReversed = true makes this the only frontend port in the list.
    val client = ForwardedPort(3000, PerClientTcpForwarding(isReversed = true))
    val ports = listOf(backend, client, ForwardedPort(8081, PerClientTcpForwarding()))
    // At 8080 only the non-reversed port matches, and 8081 shares no number, so it is left out.
    assertEquals(listOf(backend), ForwardedPortsFilter.filterBackendForwardedPorts(ports, 8080))
    // The frontend search finds nothing at 8080 because that port is not reversed.
    assertEquals(emptyList<ForwardedPort>(), ForwardedPortsFilter.filterFrontendForwardedPorts(ports, 8080))
    assertEquals(listOf(client), ForwardedPortsFilter.filterFrontendForwardedPorts(ports, 3000))
    // A reversed port is never returned by the backend search, even when its number matches.
    assertEquals(emptyList<ForwardedPort>(), ForwardedPortsFilter.filterBackendForwardedPorts(ports, 3000))
  }
}
