/*
 * Starts the remote development host in unattended mode. premain runs first: it reads a UI setting
 * through a reflective call, picks whether the new UI is used for this session and switches the
 * host manager to unattended mode. start runs later: it applies the initial configuration, saves
 * the UI choice that premain marked, reads the listen address and port from the command line,
 * hands them to the restarter and prints the direct link. Every literal comes from decodeString,
 * which decodes and caches entries of the string table that loadEncryptedStrings builds.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rdserver.ports.FixedHostPort
import com.jetbrains.rdserver.ports.HostPort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import kotlin.io.path.exists

/**
 * One shared state for the process: the flag and the string cache below belong to this single
 * object.
 */
object UnattendedStarterUtil {
  /**
   * Set by premain and read by start, so premain must run first or the new UI choice is never
   * saved.
   */
  private var needsToStoreNewUiInStart = false

  // Encrypted string table, decoded entry by entry in decodeString
  private val encryptedStrings: Array<String?> = loadEncryptedStrings()
  /**
   * Cache parallel to the encrypted table, with the same 29 slots. A slot stays null until
   * decodeString first decodes it.
   */
  private val decodedStrings: Array<String?> = arrayOfNulls(29)

  private val logger: Logger = Logger.getInstance(UnattendedStarterUtil::class.java)

  internal fun premain() {
    // The reflected method is static (null receiver) and is expected to return a String or null.
    val arguments = ReflectiveCalls.arguments(decodeString(902457838, -902430861, 902433545))
    val method = ReflectiveCalls.method(588864854267613785L, 79225869175561L)
    val value = try {
      method.invoke(null, *arguments) as String?
    }
    catch (e: InvocationTargetException) {
      // Rethrows the method's own exception rather than the reflection wrapper, so callers see the
      // real failure.
      throw e.targetException
    }
    // A null result means no usable value was set. The branch below then checks for a file in the
    // config directory and defaults to the new UI when that file is missing.
    var useNewUI = UnattendedHostManager.toBooleanWithNumerics(value)
    if (useNewUI != null) {
      logger.info(decodeString(902457839, 902440054, 902433545) + useNewUI + decodeString(902457836, -902461879, 902433545))
    }
    else if (!PathManager.getConfigDir().resolve(decodeString(902457837, -902441074, 902433545)).exists()) {
      logger.info(decodeString(902457835, -902437735, 902433545))
      useNewUI = true
    }

    // Overrides only when the choice differs from the current UI state, so an unchanged setting is
    // neither overridden nor stored.
    if (useNewUI != null && useNewUI != ExperimentalUI.isNewUI()) {
      NewUiValue.overrideNewUiForOneRemDevSession(useNewUI)
      needsToStoreNewUiInStart = true
    }
    UnattendedHostManager.getInstance().setUnattendedMode(true)
  }

  private fun setupInitialConfiguration() {
    logger.info(decodeString(-1864542180, 1864538192, -1864549635))
    // The first reflective call runs only when all projects are to be trusted. The two calls after
    // it always run, in the order shown.
    if (UnattendedHostManager.shouldTrustAllProjects) {
      val arguments = ReflectiveCalls.arguments(decodeString(-1864542179, -1864537450, -1864549635),
                                                decodeString(-1864542190, -1864546461, -1864549635))
      val method = ReflectiveCalls.method(4583136129892040204L, 4842858560253L)
      try {
        method.invoke(null, *arguments)
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }
    val arguments = ReflectiveCalls.arguments(decodeString(-1864542189, 1864540884, -1864549635),
                                              decodeString(-1864542192, -1864559211, -1864549635))
    val method = ReflectiveCalls.method(4583136129892040204L, 4842858560253L)
    try {
      method.invoke(null, *arguments)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    val nextArguments = ReflectiveCalls.arguments(decodeString(-1864542191, 1864563467, -1864549635),
                                                  decodeString(-1864542186, -1864563895, -1864549635))
    val nextMethod = ReflectiveCalls.method(4583136129892040204L, 4842858560253L)
    try {
      nextMethod.invoke(null, *nextArguments)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }


  internal fun stripRemoteDevArguments(args: MutableList<String>): Array<String> {
    // With stopAtNonOption set to true, parsing stops at the first unrecognized token, and that
    // token and everything after it come back unchanged.
    return DefaultParser().parse(buildCommonRemoteModeCliOptions(), args.toTypedArray(), true).args
  }

  internal suspend fun start(defaultPort: HostPort, args: MutableList<String>, overrideOptionSet: Options? = null) {
    if (application.isHeadlessEnvironment) {
      // Activates the icon manager in headless mode before any configuration step runs.
      IconManager.activate(null)
    }
    setupInitialConfiguration()
    CustomInstallPathHelper.checkPath()
    if (needsToStoreNewUiInStart) {
      // Runs on the EDT with ModalityState.any() so the write is not held back by an open modal
      // dialog.
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        // Persists the new UI choice of this session
        ExperimentalUI.setNewUI(ExperimentalUI.isNewUI())
      }
    }

    // With an override option set, stopAtNonOption is false, so unknown options cause a parse
    // exception instead of being passed through.
    val commandLine = DefaultParser().parse(overrideOptionSet ?: buildCommonRemoteModeCliOptions(), args.toTypedArray(),
                                            overrideOptionSet == null)

    // A non-numeric port value makes toInt throw NumberFormatException. With no port option,
    // defaultPort is used.
    val port: HostPort = commandLine.getOptionValue('p')?.let { FixedHostPort(it.toInt()) } ?: defaultPort
    // Resolves the host name or literal address. Name lookup can block or throw
    // UnknownHostException.
    val listenAddress = commandLine.getOptionValue('l')?.let { InetAddress.getByName(it) }

    // Rebuilt arguments for a restart: a fixed first element, followed by host and port pairs only
    // when they were given, so a restarted host keeps the same address and port.
    val userArgs = mutableListOf(decodeString(-929984544, -929969878, -929960681))
    val hostString = commandLine.getOptionValue('l')
    if (hostString != null) {
      userArgs += listOf(decodeString(-929984543, -929960488, -929960681), hostString)
    }
    val portString = commandLine.getOptionValue('p')
    if (portString != null) {
      userArgs += listOf(decodeString(-929984542, -929959147, -929960681), portString)
    }
    Restarter.setMainAppArgs(userArgs)

    UnattendedHostManager.getInstance().initUnattendedMode(listenAddress, port)
    // Must come after initUnattendedMode. A null link fails here with a NullPointerException.
    val directLink = UnattendedHostManager.getInstance().remoteDevDirectLink()!!
    println(decodeString(-929984541, -929977441, -929960681) + directLink)
    logger.info(decodeString(-929984540, 929961541, -929960681) + directLink)
  }

  internal fun buildCommonRemoteModeCliOptions(): Options {
    val options: Options = Options()
    // Both options take one argument and are registered with an empty short name.
    options.addOption(Option.builder("").longOpt(decodeString(1472436887, 1472440530, 1472460902))
                        .desc(decodeString(1472436886, 1472455455, 1472460902)).hasArg()
                        .argName(decodeString(1472436889, -1472441428, 1472460902)).build())
    options.addOption(Option.builder("").longOpt(decodeString(1472436888, 1472459637, 1472460902))
                        .desc(decodeString(1472436891, -1472459035, 1472460902)).hasArg()
                        .argName(decodeString(1472436890, 1472436515, 1472460902)).build())
    return options
  }

  private fun loadEncryptedStrings(): Array<String?> {
    val mask = intArrayOf(62, 98, 121, 29, 80, 34, 93)
    val table = arrayOfNulls<String>(29)
    var count = 0
    var data = ""
    var length = data.length
    var chunkLength = 25
    var position = -1
    var xorKey = 79
    var lastSegment = false
    // Each chunk is prefixed by its length; the table is stored in two segments
    while (true) {
      // Steps past the length character that precedes each chunk. At the start, position -1
      // becomes 0.
      position++
      val chars = data.substring(position, position + chunkLength).toCharArray()
      for (j in chars.indices) {
        // Each character is XORed with the segment key combined with a seven-entry mask that
        // repeats every seven characters.
        chars[j] = (chars[j].code xor (xorKey xor mask[j % 7])).toChar()
      }
      table[count++] = String(chars).intern()
      position += chunkLength
      if (position < length) {
        // The character right after a chunk holds the next chunk's length.
        chunkLength = data[position].code
        continue
      }
      // The second segment uses its own key and starting chunk length, and the loop ends when that
      // segment is used up.
      if (lastSegment) break
      data = ""
      length = data.length
      chunkLength = 4
      position = -1
      xorKey = 110
      lastSegment = true
    }
    return table
  }

  /**
   * Contains 256 entries, so any low byte 0 to 255 of the first character indexes it.
   */
  private val shiftTable = intArrayOf(
    129, 78, 202, 122, 246, 20, 128, 223, 147, 49,
    165, 47, 117, 35, 219, 157, 232, 75, 155, 249,
    90, 16, 194, 250, 54, 187, 96, 134, 150, 59,
    103, 207, 76, 253, 72, 13, 205, 30, 228, 15,
    163, 86, 186, 189, 83, 21, 38, 245, 173, 93,
    192, 124, 118, 170, 225, 204, 67, 158, 244, 188,
    12, 62, 239, 208, 137, 243, 85, 227, 0, 105,
    242, 252, 217, 234, 1, 5, 71, 113, 211, 79,
    41, 230, 164, 22, 145, 25, 17, 166, 61, 151,
    36, 14, 127, 200, 4, 209, 240, 94, 159, 169,
    57, 235, 123, 238, 198, 23, 64, 179, 3, 201,
    224, 119, 218, 39, 156, 247, 203, 231, 31, 126,
    139, 53, 112, 37, 154, 2, 206, 146, 24, 131,
    190, 183, 184, 178, 213, 181, 102, 89, 222, 114,
    106, 177, 185, 42, 52, 7, 107, 56, 19, 193,
    182, 160, 140, 29, 74, 120, 97, 80, 109, 84,
    171, 191, 40, 216, 254, 161, 46, 63, 133, 82,
    132, 44, 65, 175, 101, 141, 92, 136, 135, 152,
    95, 226, 148, 174, 229, 11, 138, 100, 68, 34,
    221, 241, 251, 199, 195, 9, 81, 88, 180, 144,
    99, 33, 236, 172, 125, 116, 233, 237, 212, 215,
    176, 50, 70, 51, 45, 149, 108, 66, 104, 55,
    168, 214, 162, 255, 32, 143, 153, 111, 6, 27,
    142, 28, 43, 58, 110, 18, 248, 77, 121, 87,
    210, 69, 10, 130, 8, 197, 26, 60, 98, 91,
    196, 167, 220, 48, 73, 115
  )

  // Decodes one entry of the encrypted string table and caches it
  private fun decodeString(index: Int, seed: Int, key: Int): String {
    // The three arguments fold into a slot index, which must fall in 0 to 28 or the array access
    // throws.
    val slot = (index xor key xor 0x62e7) and 0xffff
    if (decodedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = shiftTable[chars[0].code and 0xff]
      val mixed = seed xor key
      // The low byte of seed xor key minus the shift, wrapped into 0 to 255. For example, 10 minus
      // 30 gives -20, which wraps to 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // Same as above, but using the second byte of seed xor key, for odd positions.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Rotates the key right by three bits within eight bits and XORs in the decoded
          // character. For example, 1 becomes 32 before the XOR. Each character therefore depends
          // on every earlier one in the same parity.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Stores an interned copy so later calls for the same slot skip decoding.
      decodedStrings[slot] = String(chars).intern()
    }
    return decodedStrings[slot]!!
  }

}
