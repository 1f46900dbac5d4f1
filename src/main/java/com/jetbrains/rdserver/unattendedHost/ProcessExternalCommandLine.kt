/*
 * Opens one dialog in the host in response to a command-line request, picked by comparing the
 * requested name against five names that decodeString produces. Three of the matches pass an
 * action id to ShowDialogStarter. The other two open a settings dialog directly against the
 * default project. Any other value, including null, shows an error dialog and returns exit code 1
 * with the message. The companion object builds a table of encoded strings once, when the class is
 * initialised, then decodes each entry on first use and caches it by index.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.application

/**
 * requestedDialog may be null, and null always ends in the error path. starter is used only by the
 * three action branches.
 */
internal class ProcessExternalCommandLine(private val requestedDialog: String?, private val starter: ShowDialogStarter) {
  /**
   * Returns CliResult.OK as soon as one branch has run. It is suspend because serviceAsync is
   * called inside the settings branches. The when branches are tried in order and the first match
   * wins.
   */
  suspend fun execute(): CliResult {
    when (requestedDialog) {
      // Each branch label is computed at call time through decodeString. Only the first call for a
      // given index decodes; later calls read the cache.
      decodeString(-1333583125, -1333559329, STRING_KEY.toInt()) -> {
        starter.invokeAction(decodeString(-1333583122, -1333576363, STRING_KEY.toInt()))
        return CliResult.OK
      }
      decodeString(-1333583126, -1333588060, STRING_KEY.toInt()) -> {
        starter.invokeAction(decodeString(-1333583135, 1333563340, STRING_KEY.toInt()))
        return CliResult.OK
      }
      decodeString(-1333583128, -1333580733, STRING_KEY.toInt()) -> {
        // The default project from ProjectManager stands in as the project argument for the
        // settings calls.
        val project = application.serviceAsync<ProjectManager>().defaultProject
        // A fresh configurable is made on every request, and the finally block releases its UI
        // resources even if editConfigurable throws.
        val configurable = PluginManagerConfigurable()
        try {
          ShowSettingsUtil.getInstance().editConfigurable(project, configurable)
        }
        finally {
          configurable.disposeUIResources()
        }
        return CliResult.OK
      }
      decodeString(-1333583123, 1333587593, STRING_KEY.toInt()) -> {
        starter.invokeAction(decodeString(-1333583136, 1333566909, STRING_KEY.toInt()))
        return CliResult.OK
      }
      decodeString(-1333583127, -1333576519, STRING_KEY.toInt()) -> {
        val project = application.serviceAsync<ProjectManager>().defaultProject
        // The configurable groups returned for the default project are spread as varargs into the
        // settings dialog.
        ShowSettingsUtil.getInstance().showSettingsDialog(project, *ShowSettingsUtilImpl.getConfigurableGroups(project, true))
        return CliResult.OK
      }
    }
    // For an unrecognised request, the message is formatted from a bundle key. When
    // requestedDialog is null, a decoded fallback string is used in its place.
    val message = CodeWithMeUnattendedHostBundle.message(decodeString(-1333583133, 1333589544, STRING_KEY.toInt()),
                                                         requestedDialog ?: decodeString(-1333583134, 1333580599, STRING_KEY.toInt()))
    Messages.showErrorDialog(message, CommonBundle.message(decodeString(-1333583131, 1333560500, STRING_KEY.toInt())))
    // The non-zero code marks failure for the caller, and the same message text is returned along
    // with it.
    return CliResult(1, message)
  }

  private companion object {
    /**
     * Every call site narrows this Long with toInt(), which keeps only its low 32 bits.
     */
    private const val STRING_KEY = 85112033334475L

    /**
     * Filled once by init with 15 encoded entries. decodedStrings shares the same indexes and
     * caches the decoded form.
     */
    private val encryptedStrings: Array<String?>
    private val decodedStrings = arrayOfNulls<String>(15)

    /**
     * Two blobs are read in turn. In each, the first segment has a fixed length (8 for the first
     * blob, 2 for the second), and every later segment's length is the char just before it. count
     * must stay within the 15 slots.
     */
    init {
      // Splits two packed blobs into length-prefixed segments and unmasks each one
      val strings = arrayOfNulls<String>(15)
      var count = 0
      var blob = ""
      var blobLength = blob.length
      var segmentLength = 8
      var position = -1
      var blobKey = 54
      var lastBlob = false
      while (true) {
        position++
        val chars = blob.substring(position, position + segmentLength).toCharArray()
        var j = 0
        do {
          // The mask cycles with period 7 over j and is combined with the per-blob key, so equal
          // chars at different positions encode differently.
          val mask = when (j % 7) {
            0 -> 34
            1 -> 20
            2 -> 10
            3 -> 35
            4 -> 61
            5 -> 98
            else -> 59
          }
          chars[j] = (chars[j].code xor (blobKey xor mask)).toChar()
          j++
        }
        while (j < chars.size)
        // Segments are stored in the order they are read, so a string's index equals its position
        // across both blobs.
        strings[count++] = String(chars).intern()
        position += segmentLength
        // The char after a segment gives the next segment's length, and the increment at the top
        // of the loop skips over it. For example, an 8-char segment at 0..7 leaves position at 8;
        // blob[8] holds the length n, and the next segment spans 9..8+n.
        if (position < blobLength) {
          segmentLength = blob[position].code
          continue
        }
        if (lastBlob) {
          break
        }
        // Moves on to the second blob with its own key and first length. position goes back to -1
        // so that the next increment starts at 0.
        blob = ""
        blobLength = blob.length
        segmentLength = 2
        position = -1
        blobKey = 92
        lastBlob = true
      }
      encryptedStrings = strings
    }

    /**
     * The cache is keyed only by index, so a seed matters only on the first decode of that index.
     * The derived index must fall within 0..14, or the array access throws.
     */
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits survive the mask. For example, a combined value of 0x12340003 gives
      // index 3.
      val index = (id xor key xor 0x7622) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // Starting offset is picked by the first char of the encoded string
        val offset = when (chars[0].code and 0xff) {
          0 -> 176
          1 -> 59
          2 -> 199
          3 -> 72
          4 -> 106
          5 -> 214
          6 -> 18
          7 -> 5
          8 -> 21
          9 -> 148
          10 -> 174
          11 -> 209
          12 -> 158
          13 -> 161
          14 -> 180
          15 -> 191
          16 -> 75
          17 -> 46
          18 -> 120
          19 -> 89
          20 -> 81
          21 -> 226
          22 -> 27
          23 -> 150
          24 -> 198
          25 -> 207
          26 -> 202
          27 -> 52
          28 -> 233
          29 -> 12
          30 -> 152
          31 -> 104
          32 -> 7
          33 -> 163
          34 -> 38
          35 -> 67
          36 -> 97
          37 -> 168
          38 -> 175
          39 -> 255
          40 -> 15
          41 -> 98
          42 -> 188
          43 -> 135
          44 -> 23
          45 -> 171
          46 -> 155
          47 -> 28
          48 -> 80
          49 -> 144
          50 -> 11
          51 -> 49
          52 -> 196
          53 -> 95
          54 -> 170
          55 -> 6
          56 -> 182
          57 -> 53
          58 -> 22
          59 -> 238
          60 -> 194
          61 -> 84
          62 -> 229
          63 -> 93
          64 -> 165
          65 -> 86
          66 -> 48
          67 -> 3
          68 -> 100
          69 -> 91
          70 -> 237
          71 -> 151
          72 -> 121
          73 -> 193
          74 -> 37
          75 -> 185
          76 -> 137
          77 -> 123
          78 -> 147
          79 -> 68
          80 -> 8
          81 -> 221
          82 -> 29
          83 -> 192
          84 -> 156
          85 -> 124
          86 -> 235
          87 -> 62
          88 -> 63
          89 -> 82
          90 -> 252
          91 -> 157
          92 -> 87
          93 -> 234
          94 -> 110
          95 -> 10
          96 -> 105
          97 -> 218
          98 -> 228
          99 -> 211
          100 -> 177
          101 -> 247
          102 -> 132
          103 -> 129
          104 -> 216
          105 -> 186
          106 -> 245
          107 -> 181
          108 -> 112
          109 -> 153
          110 -> 219
          111 -> 204
          112 -> 173
          113 -> 243
          114 -> 83
          115 -> 205
          116 -> 195
          117 -> 64
          118 -> 141
          119 -> 1
          120 -> 244
          121 -> 85
          122 -> 2
          123 -> 128
          124 -> 111
          125 -> 215
          126 -> 116
          127 -> 224
          128 -> 248
          129 -> 125
          130 -> 74
          131 -> 71
          132 -> 20
          133 -> 88
          134 -> 210
          135 -> 197
          136 -> 17
          137 -> 164
          138 -> 99
          139 -> 16
          140 -> 227
          141 -> 25
          142 -> 187
          143 -> 146
          144 -> 55
          145 -> 246
          146 -> 57
          147 -> 9
          148 -> 201
          149 -> 179
          150 -> 90
          151 -> 60
          152 -> 240
          153 -> 102
          154 -> 61
          155 -> 217
          156 -> 26
          157 -> 133
          158 -> 69
          159 -> 143
          160 -> 103
          161 -> 130
          162 -> 183
          163 -> 43
          164 -> 127
          165 -> 206
          166 -> 162
          167 -> 122
          168 -> 108
          169 -> 44
          170 -> 114
          171 -> 222
          172 -> 0
          173 -> 58
          174 -> 109
          175 -> 242
          176 -> 159
          177 -> 101
          178 -> 77
          179 -> 239
          180 -> 189
          181 -> 118
          182 -> 76
          183 -> 4
          184 -> 79
          185 -> 154
          186 -> 56
          187 -> 96
          188 -> 225
          189 -> 250
          190 -> 92
          191 -> 166
          192 -> 13
          193 -> 54
          194 -> 251
          195 -> 241
          196 -> 47
          197 -> 145
          198 -> 70
          199 -> 167
          200 -> 212
          201 -> 220
          202 -> 24
          203 -> 65
          204 -> 36
          205 -> 139
          206 -> 203
          207 -> 50
          208 -> 223
          209 -> 169
          210 -> 51
          211 -> 249
          212 -> 30
          213 -> 149
          214 -> 34
          215 -> 115
          216 -> 73
          217 -> 42
          218 -> 172
          219 -> 213
          220 -> 39
          221 -> 19
          222 -> 231
          223 -> 208
          224 -> 117
          225 -> 41
          226 -> 35
          227 -> 178
          228 -> 254
          229 -> 119
          230 -> 126
          231 -> 131
          232 -> 31
          233 -> 236
          234 -> 107
          235 -> 230
          236 -> 33
          237 -> 32
          238 -> 184
          239 -> 190
          240 -> 134
          241 -> 160
          242 -> 232
          243 -> 138
          244 -> 136
          245 -> 45
          246 -> 94
          247 -> 14
          248 -> 253
          249 -> 78
          250 -> 113
          251 -> 66
          252 -> 140
          253 -> 40
          254 -> 142
          else -> 200
        }
        // The low byte of seed xor key seeds the even-position key, and the next byte seeds the
        // odd-position key, each reduced by offset and wrapped into 0..255. For example, a low
        // byte of 16 with offset 59 gives -43, which wraps to 213.
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate rolling keys fed by the decoded chars
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Caching here makes later calls for this index return the same interned instance.
        decodedStrings[index] = String(chars).intern()
      }
      // Never null here, because the branch above fills the slot whenever it was empty.
      return decodedStrings[index]!!
    }
  }
}
