package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.PathManager
import java.nio.file.Files

object CustomInstallPathHelper {
  /** Makes sure that the configuration path of this installation exists. */
  fun checkPath() {
    Files.createDirectories(PathManager.getConfigDir())
  }
}
