// Stand-in for the host platform: what a command line handed to the running host answers.
package com.intellij.ide

class CliResult(val exitCode: Int, val message: String?) {
  companion object {
    val OK = CliResult(0, null)
  }
}
