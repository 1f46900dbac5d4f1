// Stand-in for the host platform: the application with its services, its UI thread and its paths, and the starter type it runs.
package com.intellij.openapi.application

import com.intellij.ide.CliResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.awt.GraphicsEnvironment
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class Application {
  private val services = ConcurrentHashMap<Class<*>, Any>()

  val isHeadlessEnvironment: Boolean
    get() = GraphicsEnvironment.isHeadless()

  fun <T : Any> getService(serviceClass: Class<T>): T =
    serviceClass.cast(services.computeIfAbsent(serviceClass) { it.getDeclaredConstructor().newInstance() })
}

interface ApplicationStarter {
  fun premain(args: List<String>) {}

  suspend fun start(args: List<String>) {}

  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    CliResult(1, "Not supported")
}

/**
 * Its own daemon thread, not the AWT event thread the platform's EDT uses.
 */
private val edtDispatcher = Executors.newSingleThreadExecutor { Thread(it, "EDT").apply { isDaemon = true } }
  .asCoroutineDispatcher()

val Dispatchers.EDT: CoroutineContext
  get() = edtDispatcher

class ModalityState private constructor() : AbstractCoroutineContextElement(ModalityState) {
  companion object Key : CoroutineContext.Key<ModalityState> {
    private val ANY = ModalityState()

    fun any(): ModalityState = ANY
  }
}

fun ModalityState.asContextElement(): CoroutineContext = this

object PathManager {
  /**
   * Fixed under the user's home, unlike the platform's, which depends on product and system.
   */
  fun getConfigDir(): Path = Path.of(System.getProperty("user.home"), ".host", "config")
}
