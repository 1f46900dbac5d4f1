/*
 * Holds the state of one forwarded-port row in the port forwarding table and builds that row's
 * controls. Reactive properties carry the port, its name, description, port text values and
 * status. asLineInTable subscribes to them, so a status or port change rebuilds the local-port
 * cell as a text box, link or label. Subclasses supply the prefixes, the target and counterpart
 * properties and controls, and onReset. Log text, URL prefixes and bundle keys come from encoded
 * tables in the companion, which are decoded on first use and cached.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.unattendedHost.controllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty
import org.jetbrains.annotations.Nls
import javax.swing.Icon

/**
 * Every subscription made here is bound to lifetime, so ending it detaches the row from its port
 * and status. The optional forwardedPort only seeds forwardedPortProperty.
 */
abstract class ForwardedPortUiData(
  val lifetime: Lifetime,
  forwardedPort: ForwardedPort? = null,
) {

  abstract val name: String

  /**
   * Target port prefix to be shown in the table
   */
  abstract val targetPortPrefix: String

  /**
   * Holds the target port number of the forwarded port.
   */
  abstract val targetPortValueProperty: IProperty<String>

  /**
   * Counterpart port prefix to be shown in the table
   */
  abstract val counterpartPortPrefix: String

  /**
   * Receives the port once the server socket has been assigned.
   */
  abstract val counterpartPortValueProperty: IProperty<String>

  abstract val isReadOnly: Boolean

  /**
   * Replacing a non-null port resets the row, as set up in init. Each change also chooses between
   * the exposed-URL layout and the status layout in createLocalPortWithUrl.
   */
  val forwardedPortProperty: Property<ForwardedPort?> =
    Property(forwardedPort)

  /**
   * Its status drives reset and the rebuild of the local-port cell. Its icon is written by
   * updatePortStatus and shown by the status icon in asLineInTable.
   */
  val statusProperty: PortForwardingStatusProperty =
    PortForwardingStatusProperty()

  /**
   * Value edited in the remote port text box.
   */
  internal val remotePortValueProperty: Property<String> = Property("")

  /**
   * Text of the local port link or text box.
   */
  @Nls
  internal val localPortValueProperty: Property<String> = Property("")

  /**
   * Edits are written back to the current port's presentation name by the subscription added in
   * updateNameProperty.
   */
  val nameProperty: IProperty<String> = Property("")

  val isReadOnlyProperty: IProperty<Boolean> = Property(false)

  val descriptionProperty: IProperty<String> = Property("")
  /**
   * Flows into the status icon's tooltip for every row built by asLineInTable.
   */
  val tooltipProperty: Property<String> = Property("")

  /**
   * Set while a port text box fails validation.
   */
  private val myHasError: IOptProperty<Boolean> = OptProperty(false)
  /**
   * Each text box has its own flag, so a passing result in one box cannot clear an error still
   * shown in the other. myHasError is their OR.
   */
  private var remotePortHasError = false
  private var localPortHasError = false

  /**
   * Read-only view, so only the validation subscriptions in this class can change the error state.
   */
  val hasError: IOptPropertyView<Boolean>
    get() = myHasError

  init {
    // prev is empty on the first notification, so construction does not reset. A later swap away
    // from a non-null port calls reset, which returns early if the new value is null.
    forwardedPortProperty.adviseWithPrev(lifetime) { prev, _ ->
      if (prev.asNullable != null) {
        reset()
      }
    }
  }

  /**
   * Subclasses decide which of the shared local-port grid and remote-port text box go into the
   * target column and which into the counterpart column.
   */
  abstract fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  abstract fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  abstract fun getPortToForwardOrNull(): Int?

  abstract fun getPreferedServerSocketPortNumberOrNull(): Int?

  abstract fun onReset(forwardedPort: ForwardedPort)

  /**
   * Does nothing without a port. Otherwise it pushes the port's target number, name and
   * description into the properties before handing over to the subclass hook.
   */
  fun reset() {
    val forwardedPort = forwardedPortProperty.value ?: return
    updateTargetPortValueProperty(forwardedPort)
    updateNameProperty(forwardedPort)
    updateDescriptionProperty(forwardedPort)
    onReset(forwardedPort)
  }

  /**
   * Builds the controls of the table row, one per requested column.
   */
  fun asLineInTable(
    lt: Lifetime,
    columns: Set<PortForwardingBackendControlCenterColumns>?,
  ): List<BeControl> {

    // Horizontal gap, in both directions, around each prefix label.
    val separatorMargin = 20
    val statusIcon = icon(lt, statusProperty.icon)
    tooltipProperty.flowInto(lt, statusIcon.tooltip)
    val nameTextBox = textBox(nameProperty, lt)
    // The target prefix is lowercased and then its first character is title-cased, so "HOST PORT"
    // becomes "Host port". The counterpart prefix below is only lowercased.
    val targetEndpointNameText = richText(
      targetPortPrefix.lowercase().replaceFirstChar { it.titlecaseChar() }.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
      .withMargin(BeMarginsBuilder.margin(separatorMargin, 0, separatorMargin, 0))
    val counterpartEndpointNameText = richText(
      counterpartPortPrefix.lowercase().toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
      .withMargin(BeMarginsBuilder.margin(separatorMargin, 0, separatorMargin, 0))
    val arrow = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))

    // The remote box is created before the grid because the grid's status and read-only handlers
    // enable or disable it. Both are then handed to the subclass builders.
    val remotePortTextBox = createRemotePortTextBox(lt, remotePortValueProperty)
    val localPortWithUrlGrid = createLocalPortWithUrl(lt, remotePortTextBox, nameTextBox)
    val targetPortControl = getTargetPortControl(localPortWithUrlGrid, remotePortTextBox)
    val counterpartPortControl = getCounterpartPortControl(localPortWithUrlGrid, remotePortTextBox)

    // By this point every control and subscription is already created under lt, so a null column
    // set still wires the row and only returns no cells.
    if (columns == null) return emptyList()

    // Yields one control per requested column, in the set's iteration order. The when covers every
    // enum value, so no column is left without a control.
    return columns.map { column ->
      when (column) {
        PortForwardingBackendControlCenterColumns.STATUS -> statusIcon
        PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetEndpointNameText
        PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPortControl
        PortForwardingBackendControlCenterColumns.ARROW_TEXT -> arrow
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterpartEndpointNameText
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPortControl
        PortForwardingBackendControlCenterColumns.NAME -> nameTextBox
      }
    }
  }

  /**
   * Maps the server socket state to the row status.
   */
  fun updateStateDependentData(newState: ServerSocketPortState) {
    // Only Assigned carries a port. For example, port 8080 sets the counterpart text to "8080"
    // before the status turns Success.
    val newStatus = when (newState) {
      is ServerSocketPortState.Assigned -> {
        counterpartPortValueProperty.set(newState.port.toString())
        PortForwardingStatus.Success
      }

      is ServerSocketPortState.FailedToAssign -> {
        PortForwardingStatus.Error(newState.reason)
      }

      is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
    }
    // Setting the status triggers the handler in createLocalPortWithUrl, which resets the row and
    // rebuilds the local-port cell.
    statusProperty.status.set(newStatus)
  }


  /**
   * Shows the target port number of the forwarded port.
   */
  private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
    targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
  }

  /**
   * Shows the name of the forwarded port and writes edits back to its presentation.
   */
  private fun updateNameProperty(forwardedPort: ForwardedPort) {
    // A missing name is shown as an empty string.
    val name = forwardedPort.presentation.name ?: ""
    nameProperty.set(name)
    // Edits go to the port held in forwardedPortProperty when the edit happens, not to the
    // forwardedPort argument.
    nameProperty.advise(lifetime) {
      forwardedPortProperty.value?.presentation?.name = it
    }
  }

  /**
   * Updates descriptionProperty and writes edits back to the port presentation.
   */
  private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
    // A missing description is shown as an empty string. Edits are written back the same way as
    // for the name.
    val description = forwardedPort.presentation.description ?: ""
    descriptionProperty.set(description)
    descriptionProperty.advise(lifetime) {
      forwardedPortProperty.value?.presentation?.description = it
    }
  }

  /**
   * Copies valid port values from [sourcePortProperty] to [portToUpdateProperty], an empty string otherwise.
   */
  protected fun advisePortValueUpdate(
    lifetime: Lifetime,
    sourcePortProperty: IProperty<String>,
    portToUpdateProperty: IProperty<String>,
  ) {
    // Mirrors only usable values. "8080" is copied if it lies in validPortsRange, while "abc" or
    // an out-of-range number clears the target to "".
    sourcePortProperty.advise(lifetime) { port ->
      val portNumber = port.toIntOrNull()
      portToUpdateProperty.set(if (portNumber != null && isPortNumberValid(portNumber)) port else "")
    }
  }

  /**
   * Returns the parsed number only when it is an integer inside validPortsRange, and null
   * otherwise. Each outcome is logged at debug level.
   */
  protected fun getValidPortNumberOrNull(portString: String): Int? {
    // The same seed goes into every decodeString call in this method, where it is combined with
    // each selector and key part.
    val seed = 105211414296427L.toInt()
    val portNumber = portString.toIntOrNull()
    // The lambda form builds the message, including any decoding, only when debug logging is
    // enabled.
    logger.debug { decodeString(1895403270 + 7346, -1895403270 - 4773, seed) + portNumber }
    if (portNumber == null) {
      logger.debug { decodeString(1895403270 + 7353, -1895403270 - 2855, seed) + portString }
      return null
    }
    val valid = isPortNumberValid(portNumber)
    logger.debug {
      decodeString(1895403270 + 7352, 1895403270 + 7993, seed) + portString +
      decodeString(1895403270 + 7351, -1895403270 - 15245, seed) + valid
    }
    if (!valid) return null
    logger.debug { decodeString(1895403270 + 7350, -1895403270 - 25113, seed) + portNumber }
    return portNumber
  }

  /**
   * Reversed per-client ports get a link that the client opens. Every other configuration gets a
   * plain URL link.
   */
  private fun createLocalUrlLink(lifetime: Lifetime, forwardedPort: ForwardedPort, localPortValue: String, remotePortValue: String): BeLink {
    if (forwardedPort.configuration.isPerClientReversedForwardedPort) {
      return createReversePortLocalUrlLink(lifetime, localPortValue)
    }
    return createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
  }

  /**
   * The link shows the local port value, but its target is a decoded prefix followed by the remote
   * port value.
   */
  private fun createDirectPortLocalUrlLink(lifetime: Lifetime, localPortValue: String, remotePortValue: String): BeLink {
    return link(localPortValue, lifetime,
                decodeString(-2100527820 - 58155, 2100527820 + 62072, 84643114878657L.toInt()) + remotePortValue)
  }

  /**
   * Reversed ports are opened in the browser of the client.
   */
  private fun createReversePortLocalUrlLink(lifetime: Lifetime, localPortValue: String): BeLink {
    // Clicking fires openUrlInBrowser on the controller session's port forwarding model. The URL
    // is a decoded prefix followed by the local port value.
    return link(localPortValue, lifetime) {
      application.controllerSession.protocol.portForwardingModel
        .openUrlInBrowser
        .fire(decodeString(2066187480 + 36795, -2066187480 - 46499, 25436862548048L.toInt()) + localPortValue)
    }
  }

  /**
   * Each validation result updates the remote flag and recomputes the combined error, together
   * with the local flag.
   */
  private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
    val remotePortTextBoxValidator = getRemotePortTextBoxValidator()
    val remotePortTextBox = textBox(portProperty, lifetime).withValidationRule(lifetime, remotePortTextBoxValidator)
    remotePortTextBox.validationResult.advise(lifetime) {
      remotePortHasError = it.state != ValidationStates.validationPassed
      myHasError.set(remotePortHasError || localPortHasError)
    }
    return remotePortTextBox
  }

  /**
   * The grid starts empty. Its single element is replaced by setElement whenever the status, port
   * or read-only state changes.
   */
  protected fun createLocalPortWithUrl(lifetime: Lifetime, remotePortValueTextBox: BeTextBox, nameTextBox: BeTextBox): BeGrid {
    val localPortWithUrlGrid = horizontalGrid { }

    // Reset runs first so the port values are current before the cell is rebuilt for the new
    // status.
    statusProperty.status.advise(lifetime) {
      reset()
      updatePortStatus(it, remotePortValueTextBox, localPortWithUrlGrid)
    }

    // Exposed ports always show their URL, whatever the status. The cast depends on isExposedPort
    // holding only for UrlExposure configurations.
    forwardedPortProperty.advise(lifetime) { forwardedPort ->
      if (forwardedPort != null && forwardedPort.configuration.isExposedPort) {
        updateRowAsExposed(forwardedPort.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, localPortWithUrlGrid)
      }
      else {
        updatePortStatus(statusProperty.status.value, remotePortValueTextBox, localPortWithUrlGrid)
      }
    }
    // Runs each time the property becomes true and overrides the link or text box with the
    // disabled read-only layout.
    isReadOnlyProperty.whenTrue(lifetime) {
      updateRowAsReadonly(remotePortValueTextBox, localPortWithUrlGrid, nameTextBox)
    }
    return localPortWithUrlGrid
  }

  /**
   * Validates that the port is in a correct range.
   */
  protected fun validatePortString(portString: String): ValidationCheckResult {
    // Seed shared by both decodeString calls below.
    val seed = 72546264258489L.toInt()
    val portNumber = portString.toIntOrNull()
    // Text that is not an integer, such as "80a", fails here with a bundle message.
    if (portNumber == null) {
      return ValidationCheckResult(SplitBackendBundle.message(decodeString(-28311120 - 30267, 28311120 + 16753, seed)),
                                   states = ValidationStates.validationError)
    }
    if (!isPortNumberValid(portNumber)) {
      // Out-of-range numbers fail with a message that receives the number and the text of
      // validPortsRange as arguments.
      return ValidationCheckResult(PlatformSplitBundle.message(decodeString(-28311120 - 30268, 28311120 + 17384, seed),
                                                               portNumber,
                                                               PortForwardingConfiguration.validPortsRange.toString()),
                                   states = ValidationStates.validationError)
    }
    return ValidationCheckResult(states = ValidationStates.validationPassed)
  }

  /**
   * Validates local port.
   */
  open fun getLocalPortTextBoxValidator(): (String) -> ValidationCheckResult = localPortValidator@{ portString ->
    val seed = 454517859325L.toInt()
    // An empty or blank local port is accepted, so a row may be left without a local port.
    if (portString.isBlank()) {
      return@localPortValidator ValidationCheckResult(states = ValidationStates.validationPassed)
    }
    val validatePortResult = validatePortString(portString)
    if (validatePortResult.states != ValidationStates.validationPassed) {
      return@localPortValidator validatePortResult
    }
    val portNumber = portString.toIntOrNull()
    if (portNumber == null) {
      return@localPortValidator ValidationCheckResult(SplitBackendBundle.message(decodeString(-748671840 + 4708, -748671840 - 2478, seed)),
                                                      states = ValidationStates.validationError)
    }
    // Rejects a local port that another forwarded port already uses on the frontend.
    if (isFrontendPortAlreadyForwarded(portNumber)) {
      return@localPortValidator ValidationCheckResult(SplitBackendBundle.message(decodeString(-748671840 + 4711, -748671840 - 10668, seed)),
                                                      states = ValidationStates.validationError)
    }
    ValidationCheckResult(states = ValidationStates.validationPassed)
  }

  /**
   * Validates remote server port.
   */
  open fun getRemotePortTextBoxValidator(): (String) -> ValidationCheckResult = remotePortValidator@{ portString ->
    val validatePortResult = validatePortString(portString)
    if (validatePortResult.states != ValidationStates.validationPassed) {
      return@remotePortValidator validatePortResult
    }
    // toInt cannot throw here, because validatePortString passes only for integer strings.
    if (isBackendPortAlreadyForwarded(portString.toInt())) {
      return@remotePortValidator ValidationCheckResult(
        SplitBackendBundle.message(decodeString(-1053671730 + 9254, 1053671730 - 14824, 48343098228239L.toInt())),
        states = ValidationStates.validationError)
    }
    ValidationCheckResult(states = ValidationStates.validationPassed)
  }

  /**
   * Determines if the backend port is already forwarded.
   */
  private fun isBackendPortAlreadyForwarded(port: Int): Boolean {
    // Checks the ports of the per-client manager for the controller session. Any match counts as
    // already forwarded.
    return ForwardedPortsFilter.filterBackendForwardedPorts(
      PerClientPortForwardingManager.getInstance(application.controllerSession).ports, port).isNotEmpty()
  }

  /**
   * Determines if the frontend port is already forwarded.
   */
  private fun isFrontendPortAlreadyForwarded(port: Int): Boolean {
    return ForwardedPortsFilter.filterFrontendForwardedPorts(
      PerClientPortForwardingManager.getInstance(application.controllerSession).ports, port).isNotEmpty()
  }

  /**
   * Updates the status icon, the tooltip and the local port cell for the given status.
   */
  private fun updatePortStatus(
    status: PortForwardingStatus,
    remotePortValueTextBox: BeTextBox,
    localPortWithUrlGrid: BeGrid,
  ) {
    // Error defaults. A Success status without a port keeps them, because only the port branch
    // replaces them.
    var icon: Icon = AllIcons.General.BalloonError
    var tooltip = errorTooltipMessage
    val forwardedPort = forwardedPortProperty.value
    val localPortValue = localPortValueProperty.value
    val remotePortValue = remotePortValueProperty.value

    when (status) {
      is PortForwardingStatus.Success -> {
        // Once forwarding succeeds the remote port is fixed, so its box is disabled.
        remotePortValueTextBox.enabled.set(false)

        if (forwardedPort != null) {
          localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, forwardedPort, localPortValue, remotePortValue))

          // The port's own presentation icon and tooltip take priority over the generic forwarded
          // ones.
          icon = forwardedPort.presentation.icon ?: forwardedIcon
          tooltip = forwardedPort.presentation.tooltip ?: forwardedStateTooltipMessage
        }
      }

      is PortForwardingStatus.Pending -> {
        icon = status.defaultIcon
        tooltip = status.getMessage(forwardedPort)
        // Each Pending notification builds a new local text box bound to localPortValueProperty.
        // Its validation results feed localPortHasError.
        val localPortTextBoxValidator = getLocalPortTextBoxValidator()
        val localPortTextBox = textBox(localPortValueProperty, lifetime).withValidationRule(lifetime, localPortTextBoxValidator)
        localPortTextBox.validationResult.advise(lifetime) {
          localPortHasError = it.state != ValidationStates.validationPassed
          myHasError.set(remotePortHasError || localPortHasError)
        }
        localPortWithUrlGrid.setElement(localPortTextBox)
      }

      is PortForwardingStatus.Error -> {
        icon = errorIcon
        tooltip = errorTooltipMessage
        // The cell shows the generic error message as a label, not the reason carried by the
        // status.
        localPortWithUrlGrid.setElement(label(errorTooltipMessage))
      }
    }

    // Published after the branch, so every status ends with a matching tooltip and icon.
    tooltipProperty.set(tooltip)
    statusProperty.icon.set(icon)
  }

  /**
   * We should disable all UI widgets related to the server port or name.
   */
  private fun updateRowAsReadonly(remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid, nameTextBox: BeTextBox) {
    // Shows a link in place of any text box, and disables the remote box, the local cell and the
    // name box.
    tooltipProperty.set(readOnlyTooltipText)
    val forwardedPort = forwardedPortProperty.value

    if (forwardedPort != null) {
      localPortWithUrlGrid.setElement(
        createLocalUrlLink(lifetime, forwardedPort, localPortValueProperty.value, remotePortValueProperty.value))
    }
    remotePortValueTextBox.enabled.set(false)
    localPortWithUrlGrid.enabled.set(false)
    nameTextBox.enabled.set(false)
  }

  private fun updateRowAsExposed(portConfiguration: PortConfiguration.UrlExposure, remotePortValueTextBox: BeTextBox, localPortUrlGrid: BeGrid) {
    // The exposed URL becomes both the shown local value and the link target, and both port cells
    // are locked.
    localPortValueProperty.set(portConfiguration.exposedUrl)

    localPortUrlGrid.setElement(link(localPortValueProperty.value, lifetime, portConfiguration.exposedUrl))
    remotePortValueTextBox.enabled.set(false)
    localPortUrlGrid.enabled.set(false)
  }

  companion object {
    /**
     * Seven entries, cycled per character by unpackSegments through i % 7.
     */
    private val stringMask = intArrayOf(8, 38, 53, 5, 86, 82, 111)

    /**
     * 256 entries indexed by the low byte of an entry's first character. The value found is
     * subtracted from both key bytes in decode.
     */
    private val stringSubstitution = intArrayOf(
      158, 187, 101, 199, 139, 49, 48, 6, 230, 108, 197, 104, 191, 19, 188, 177,
      117, 185, 8, 221, 190, 161, 241, 50, 76, 127, 46, 16, 97, 235, 4, 205,
      204, 2, 228, 72, 201, 56, 98, 132, 220, 52, 103, 140, 91, 38, 123, 129,
      126, 111, 86, 200, 223, 252, 243, 152, 202, 28, 156, 151, 5, 146, 66, 34,
      189, 58, 88, 184, 154, 93, 79, 27, 180, 254, 244, 178, 39, 68, 105, 234,
      37, 145, 35, 59, 157, 130, 142, 29, 83, 172, 182, 64, 107, 25, 112, 238,
      100, 166, 70, 215, 169, 173, 226, 10, 209, 211, 1, 198, 32, 249, 175, 179,
      43, 165, 85, 69, 24, 217, 9, 119, 203, 253, 247, 78, 133, 176, 239, 75,
      99, 67, 42, 40, 23, 44, 109, 170, 149, 61, 122, 74, 57, 155, 131, 141,
      73, 41, 124, 214, 106, 251, 237, 7, 196, 135, 92, 163, 194, 136, 186, 147,
      231, 116, 14, 233, 219, 113, 36, 195, 159, 193, 26, 55, 248, 162, 17, 208,
      227, 212, 167, 115, 138, 160, 210, 81, 96, 45, 65, 18, 232, 80, 95, 22,
      171, 183, 236, 224, 144, 30, 128, 120, 245, 164, 242, 229, 20, 11, 181, 94,
      12, 148, 153, 90, 110, 21, 216, 137, 225, 51, 31, 118, 218, 62, 89, 250,
      53, 240, 150, 84, 63, 54, 143, 71, 174, 207, 192, 125, 3, 213, 134, 47,
      60, 13, 77, 246, 0, 222, 102, 114, 87, 206, 82, 33, 255, 121, 168, 15,
    )

    private val bundleKeyMask = intArrayOf(16, 37, 123, 86, 28, 30, 89)

    private val bundleKeySubstitution = intArrayOf(
      207, 80, 145, 98, 197, 30, 61, 87, 113, 94, 218, 163, 185, 143, 90, 150,
      212, 126, 161, 20, 190, 15, 211, 28, 58, 59, 254, 177, 62, 178, 154, 156,
      48, 23, 72, 131, 109, 60, 241, 45, 17, 213, 203, 69, 9, 170, 249, 38,
      196, 75, 99, 16, 101, 100, 84, 138, 158, 0, 128, 142, 52, 223, 135, 245,
      236, 240, 217, 139, 112, 79, 1, 147, 175, 144, 39, 37, 102, 117, 255, 46,
      251, 64, 95, 216, 65, 226, 176, 105, 133, 228, 242, 104, 244, 6, 26, 49,
      151, 253, 91, 81, 123, 88, 183, 115, 149, 66, 141, 56, 10, 130, 78, 53,
      186, 222, 205, 106, 140, 127, 68, 172, 247, 86, 209, 148, 97, 225, 85, 195,
      239, 227, 74, 47, 194, 189, 67, 167, 229, 201, 32, 248, 168, 41, 31, 136,
      120, 157, 21, 63, 108, 43, 96, 83, 233, 3, 234, 159, 119, 121, 40, 25,
      82, 107, 11, 191, 29, 169, 221, 200, 13, 152, 54, 24, 232, 160, 124, 184,
      204, 246, 137, 92, 182, 19, 164, 57, 18, 146, 230, 215, 224, 162, 231, 199,
      33, 220, 51, 134, 174, 5, 208, 210, 4, 70, 118, 166, 50, 132, 243, 129,
      22, 103, 180, 55, 173, 111, 110, 14, 179, 77, 8, 171, 76, 44, 188, 153,
      122, 202, 42, 198, 192, 187, 250, 237, 71, 165, 36, 214, 7, 73, 114, 206,
      34, 89, 27, 35, 93, 238, 252, 181, 155, 193, 235, 116, 2, 219, 12, 125,
    )

    /**
     * Forty slots filled in sequence. The second unpacking continues at the index the first
     * returns.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(40).also {
      val next = unpackSegments("", 8, 3, stringMask, it, 0)
      unpackSegments("", 12, 71, stringMask, it, next)
    }
    /**
     * Cache parallel to encodedStrings. A slot stays null until decode fills it.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(40)

    private val encodedBundleKeys: Array<String?> = arrayOfNulls<String>(3).also {
      unpackSegments("", 59, 24, bundleKeyMask, it, 0)
    }
    private val decodedBundleKeys: Array<String?> = arrayOfNulls(3)

    /**
     * Logger used only for the debug messages in getValidPortNumberOrNull.
     */
    private val logger: Logger = Logger.getInstance(ForwardedPortUiData.Companion::class.java)
    private val errorIcon: Icon = AllIcons.General.BalloonError
    private val forwardedIcon: Icon = AllIcons.General.InspectionsOK

    /**
     * Resolved from the bundle on each access. Only the key decoding is cached.
     */
    private val errorTooltipMessage: String
      get() = SplitBackendBundle.message(decodeBundleKey(-1056817410 + 24439, -1056817410 + 29720, 58069014612614L.toInt()))

    private val forwardedStateTooltipMessage: String
      get() = SplitBackendBundle.message(decodeBundleKey(1391963400 + 16494, -1391963400 - 2881, 128723072874884L.toInt()))

    private val readOnlyTooltipText: String
      get() = SplitBackendBundle.message(decodeBundleKey(-514711890 - 29718, 514711890 + 20774, 7941909266025L.toInt()))

    /**
     * Shared by the validators and by advisePortValueUpdate, so all of them accept the same range.
     */
    private fun isPortNumberValid(port: Int) = port in PortForwardingConfiguration.validPortsRange

    // Splits packed data into segments, each followed by the length of the next one, and unmasks every segment
    private fun unpackSegments(data: String, firstLength: Int, key: Int, mask: IntArray, target: Array<String?>, startIndex: Int): Int {
      // index is the next free slot in target and is returned so a later call can continue
      // filling.
      var index = startIndex
      var length = firstLength
      var position = 0
      while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          // Each character is XORed with the segment key combined with the mask entry for its
          // position modulo 7.
          chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
        }
        target[index++] = String(chars).intern()
        position += length
        if (position >= data.length) return index
        // After each segment, the character at the current position gives the next segment's
        // length. Unpacking stops once the position reaches the end of data.
        length = data[position].code
        position++
      }
    }

    /**
     * The table index is the low 16 bits of selector, seed and a constant XORed together. The key
     * is keyPart XORed with seed.
     */
    private fun decodeString(selector: Int, keyPart: Int, seed: Int): String =
      decode(encodedStrings, decodedStrings, stringSubstitution, (selector xor seed xor 0x1cd8) and 0xffff, keyPart xor seed)

    /**
     * Same scheme as decodeString, using its own constant, tables and cache.
     */
    private fun decodeBundleKey(selector: Int, keyPart: Int, seed: Int): String =
      decode(encodedBundleKeys, decodedBundleKeys, bundleKeySubstitution, (selector xor seed xor 0xffff94f3.toInt()) and 0xffff, keyPart xor seed)

    // Decodes a table entry once and caches the result
    private fun decode(encoded: Array<String?>, decoded: Array<String?>, substitution: IntArray, index: Int, key: Int): String {
      // A cached value is returned at once, so each entry is decoded at most once.
      decoded[index]?.let { return it }
      val chars = encoded[index]!!.toCharArray()
      // The low byte of the first encoded character selects an offset from the substitution table.
      val offset = substitution[chars[0].code and 0xff]
      // The low key byte minus the offset, wrapped into 0..255. A key byte of 10 with an offset of
      // 20 gives -10, then 246.
      var evenKey = (key and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      // The second key byte undergoes the same subtraction and is used for characters at odd
      // positions.
      var oddKey = ((key and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key rotates right by three within eight bits and is mixed with the decoded
          // character, so each even-position character depends on those before it. A key of 1
          // becomes 32 before the XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          // The same chaining applies to odd positions, independently of the even chain.
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val value = String(chars).intern()
      // Stored so that later calls for the same index hit the cache.
      decoded[index] = value
      return value
    }
  }
}
