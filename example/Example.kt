// Plays the host's part: hands a command line to this plug-in's starters and public classes.
package example

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.unattendedHost.ControlCenterHostnameUpdate
import com.jetbrains.rdserver.unattendedHost.ShowDialogStarter
import com.jetbrains.rdserver.unattendedHost.UnattendedHostStarter
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayAdditionalInfo
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayControlCenterProvider
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingTabState
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import kotlinx.coroutines.runBlocking

/**
 * Runs the one command named by the first argument; an empty or unknown command prints the usage
 * line.
 */
fun main(args: Array<String>) = runBlocking {
  val commandLine = args.toList()
  // These are the command's operands: for "hostname a 8 b", rest is [a, 8, b].
  val rest = commandLine.drop(1)
  when (commandLine.firstOrNull()) {
    "host" -> UnattendedHostStarter().run {
      // premain runs before start. Both get the full list, and start drops the command word itself
      // before passing the options on.
      premain(commandLine)
      start(commandLine)
    }
    "showDialog" -> {
      // Passes the full list, since the starter reads the dialog name from index 1, and gives no
      // current directory.
      val result = ShowDialogStarter().processExternalCommandLine(commandLine, null)
      println("exit code ${result.exitCode}: ${result.message}")
    }
    "hostname" -> {
      val info = GatewayAdditionalInfo()
      // The provider answers from rest in this order: short name, its maximum length as a number,
      // long name. A missing operand or a non-numeric length throws once that getter is called.
      ControlCenterHostnameUpdate(info, object : GatewayControlCenterProvider {
        override fun getHostnameShort() = rest[0]
        override fun getHostnameShortMaxLength() = rest[1].toInt()
        override fun getHostnameLong() = rest[2]
      }).updateHostnames()
      // Prints what updateHostnames stored in the info properties.
      println("${info.hostnameShort.value} ${info.hostnameShortMaxLength.value} ${info.hostnameLong.value}")
    }
    "ports" -> {
      val state = PortForwardingTabState()
      rest.forEach {
        // Each operand becomes a non-reversed per-client TCP port; a non-numeric operand throws
        // NumberFormatException.
        val port = ForwardedPort(it.toInt(), PortConfiguration.PerClientTcpForwarding())
        state.addForwardedPort(ForwardedDirectPortUiData(Lifetime.Eternal, port))
      }
      // Passes every column, so each printed row carries all of them in enum order.
      val columns = PortForwardingBackendControlCenterColumns.entries.toSet()
      state.allForwardedPorts.forEach { println(it.asLineInTable(Lifetime.Eternal, columns)) }
    }
    else -> println("commands: host [-l <address>] [-p <port>] [project] | showDialog <name> | hostname <short> <max length> <long> | ports <port>...")
  }
}
