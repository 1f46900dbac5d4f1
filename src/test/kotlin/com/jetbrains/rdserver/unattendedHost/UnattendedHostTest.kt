/*
 * Tests the unattended host's helpers, each on fresh objects. Only the trust test touches global
 * state, a system property that it clears in finally, and the action test registers an id in the
 * shared ActionManager.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.actionSystem.ActionManager
import com.jetbrains.rdserver.ports.FixedHostPort
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayAdditionalInfo
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayControlCenterProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

class UnattendedHostTest {
  @Test
  fun `hostname update copies what the provider answers`() {
    val info = GatewayAdditionalInfo()
    ControlCenterHostnameUpdate(info, object : GatewayControlCenterProvider {
      override fun getHostnameShort() = "box"
      override fun getHostnameShortMaxLength() = 8
      override fun getHostnameLong() = "box.example.org"
    }).updateHostnames()
    assertEquals(listOf("box", 8, "box.example.org"),
                 listOf(info.hostnameShort.value, info.hostnameShortMaxLength.value, info.hostnameLong.value))
  }

  @Test
  fun `toBooleanWithNumerics reads words and numbers`() {
    // Case is ignored, so "TRUE" gives true. Any other word, such as "yes", and null give null
    // rather than false.
    assertEquals(listOf(true, false, true, false, null, null),
                 listOf("TRUE", "false", "1", "0", "yes", null).map(UnattendedHostManager::toBooleanWithNumerics))
  }

  @Test
  fun `the host listens where it is told and its link names that place`() {
    val loopback = InetAddress.getLoopbackAddress()
    // Finds a free port by binding to port 0 and closing at once, then has the manager listen on
    // that port.
    val port = ServerSocket(0, 1, loopback).use { it.localPort }
    val manager = UnattendedHostManager()
    manager.initUnattendedMode(loopback, FixedHostPort(port))
    // Connecting shows that the manager is listening; a refused connection throws here.
    Socket(loopback, port).close()
    assertEquals("tcp://${loopback.hostAddress}:$port", manager.remoteDevDirectLink())
  }

  @Test
  fun `all projects are trusted only where the setting says so`() {
    val property = UnattendedHostManager.TRUST_ALL_PROJECTS_PROPERTY
    try {
      // This assumes that the property is unset; it fails if the test run already sets it to true
      // or 1.
      assertFalse(UnattendedHostManager.shouldTrustAllProjects)
      // "1" counts as true through toBooleanWithNumerics.
      System.setProperty(property, "1")
      assertTrue(UnattendedHostManager.shouldTrustAllProjects)
    }
    finally {
      // Clearing in finally keeps a failed assertion from leaking the setting into other tests.
      System.clearProperty(property)
    }
  }

  @Test
  fun `invokeAction performs the action with the given id`() {
    val performed = mutableListOf<String>()
    // The action only records its id, so the list shows that invokeAction ran it exactly once.
    ActionManager.getInstance().registerAction("test.action") { performed += "test.action" }
    ShowDialogStarter().invokeAction("test.action")
    assertEquals(listOf("test.action"), performed)
  }
}
