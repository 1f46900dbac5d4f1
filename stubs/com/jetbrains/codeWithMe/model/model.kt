// Stand-in for the host platform's client model: the port forwarding model on a protocol, and the calls the code makes by hidden ids, which resolve to none.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.reactive.Signal
import java.lang.reflect.Method
import java.util.WeakHashMap

class PortForwardingModel {
  val openUrlInBrowser = Signal<String>()
}

private val portForwardingModels = WeakHashMap<Protocol, PortForwardingModel>()

val Protocol.portForwardingModel: PortForwardingModel
  get() = synchronized(portForwardingModels) { portForwardingModels.getOrPut(this, ::PortForwardingModel) }

object ReflectiveCalls {
  fun arguments(vararg values: Any?): Array<Any?> = arrayOf(*values)

  fun method(classId: Long, methodId: Long): Method = throw NoSuchMethodException("hidden call $classId/$methodId")
}
