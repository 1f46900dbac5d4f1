/*
 * Copies the short hostname, its maximum length and the long hostname from the control-center
 * provider into the gateway additional info whenever updateHostnames is called.
 */
package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayAdditionalInfo
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayControlCenterProvider

class ControlCenterHostnameUpdate(
    private val additionalInfo: GatewayAdditionalInfo,
    private val controlCenter: GatewayControlCenterProvider,
) {
    /**
     * Reads the provider again on every call, so calling it again pushes any newer values.
     */
    fun updateHostnames() {
        this.additionalInfo.hostnameShort.set(this.controlCenter.getHostnameShort())
        this.additionalInfo.hostnameShortMaxLength.set(this.controlCenter.getHostnameShortMaxLength())

        this.additionalInfo.hostnameLong.set(this.controlCenter.getHostnameLong())
    }
}
