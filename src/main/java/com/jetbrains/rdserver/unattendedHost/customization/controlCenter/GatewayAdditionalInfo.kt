package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.jetbrains.rd.util.reactive.Property

/** The names of this host that the control center shows. */
class GatewayAdditionalInfo {
  val hostnameShort = Property<String?>(null)
  val hostnameShortMaxLength = Property<Int?>(null)
  val hostnameLong = Property<String?>(null)
}
