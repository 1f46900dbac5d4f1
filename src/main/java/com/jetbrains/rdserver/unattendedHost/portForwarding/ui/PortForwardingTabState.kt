/*
 * Holds the reactive state of a port-forwarding tab: flags as properties, plus ports kept in three
 * lists by kind and one combined list. Add and remove calls route each port by its runtime type to
 * its kind's list. Every change to a typed list rebuilds the combined list in reverse, direct,
 * exposed order. Removal by index treats the three lists as that same concatenation, so an index
 * into the combined list points at the same port.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

data class PortForwardingTabState(
    var isSaving: Boolean = false,

    val hasPorts: Property<Boolean> = Property(false),
    val selectedPort: Property<ForwardedPortUiData?> = Property(null),

    val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),

    val isRemote: Property<Boolean> = Property(false),

    val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
    var hasNoInputErrors: Property<Boolean> = Property(true),
) {
    /**
     * This order sets how removeForwardedPortAt counts indexes, and it must match the order used
     * in updateAllForwardedPortsList.
     */
    val allListsForForwardedPorts = listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

    init {
        // Any change in one of the typed lists rebuilds the combined list
        allListsForForwardedPorts.forEach {
            // The subscriptions use the eternal lifetime, so they are never dropped while the
            // lists exist.
            it.advise(Lifetime.Eternal) {
                updateAllForwardedPortsList()
            }
        }
    }

    // The index runs over all typed lists in order, as if they were one list
    fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
        // With list sizes 2, 3 and 1, index 4 skips the first list (i becomes 2) and removes
        // directForwardPorts[2]. Index 6 or more returns null.
        var i = index
        for (list in allListsForForwardedPorts) {
            if (i < list.size) {
                return list.removeAt(i)
            }
            i -= list.size
        }
        return null
    }

    fun addForwardedPort(portData: ForwardedPortUiData) {
        findTargetForwardedPortsList(portData).add(portData)
    }

    fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
        // Each add fires its own rebuild, so adding n ports rebuilds the combined list n times.
        portsData.forEach { addForwardedPort(it) }
    }

    fun removeForwardedPort(portData: ForwardedPortUiData) {
        findTargetForwardedPortsList(portData).remove(portData)
    }

    private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> {
        // Any other subtype throws, so adding or removing it fails instead of being ignored.
        return when (portUiData) {
            is ForwardedReversePortUiData -> reverseForwardPorts
            is ForwardedExposedPortUiData -> exposedPorts
            is ForwardedDirectPortUiData -> directForwardPorts
            else -> throw IllegalStateException("Force to exhaust ${portUiData::class.java.simpleName}")
        }
    }

    private fun updateAllForwardedPortsList() {
        // The combined list is rebuilt from scratch rather than patched, so it always mirrors the
        // typed lists exactly.
        allForwardedPorts.clear()
        allForwardedPorts.addAll(reverseForwardPorts)
        allForwardedPorts.addAll(directForwardPorts)
        allForwardedPorts.addAll(exposedPorts)
    }
}
