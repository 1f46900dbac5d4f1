package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

/** Tells the control center how to name this host; a customizing plug-in provides it. */
interface GatewayControlCenterProvider {
  fun getHostnameShort(): String?

  fun getHostnameShortMaxLength(): Int?

  fun getHostnameLong(): String?
}
