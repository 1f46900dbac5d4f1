// Stand-in for the host platform's reactive library: signals, values and lists that notify their subscribers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Subscribers get bare values, and every advise ignores its lifetime, so no handler is ever
 * removed, unlike the rd library, where ending the lifetime unsubscribes it.
 */
open class Signal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  fun fire(value: T) = handlers.forEach { it(value) }

  open fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    handlers += handler
  }
}

interface IProperty<T> {
  val value: T

  fun set(newValue: T)

  /** Calls [handler] with the value now and with each new one. */
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

class Property<T>(initial: T) : Signal<T>(), IProperty<T> {
  override var value: T = initial
    private set

  override fun set(newValue: T) {
    if (value != newValue) {
      value = newValue
      fire(newValue)
    }
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    super.advise(lifetime, handler)
    handler(value)
  }
}

interface IOptPropertyView<out T : Any> {
  val valueOrNull: T?

  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(newValue: T)
}

class OptProperty<T : Any>(initial: T? = null) : IOptProperty<T> {
  private val property = Property(initial)

  override val valueOrNull: T?
    get() = property.value

  override fun set(newValue: T) = property.set(newValue)

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.advise(lifetime) { it?.let(handler) }
}

class Maybe<out T>(val asNullable: T?)

fun <T> IProperty<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: Maybe<T>, current: T) -> Unit) {
  var prev = Maybe<T>(null)
  advise(lifetime) {
    handler(prev, it)
    prev = Maybe(it)
  }
}

fun <T> IProperty<T>.flowInto(lifetime: Lifetime, target: IProperty<T>) = advise(lifetime) { target.set(it) }

fun IProperty<Boolean>.whenTrue(lifetime: Lifetime, action: (Lifetime) -> Unit) = advise(lifetime) { if (it) action(lifetime) }

/** A list that tells its subscribers of each element added or removed. */
class ViewableList<T> : AbstractMutableList<T>() {
  private val items = ArrayList<T>()
  private val changes = Signal<T>()

  override val size: Int
    get() = items.size

  override fun get(index: Int): T = items[index]

  override fun add(index: Int, element: T) {
    items.add(index, element)
    changes.fire(element)
  }

  override fun removeAt(index: Int): T = items.removeAt(index).also { changes.fire(it) }

  override fun set(index: Int, element: T): T = items.set(index, element).also { changes.fire(element) }

  /**
   * Handlers get only the element, with no index or add, remove or update kind, unlike rd's list
   * events.
   */
  fun advise(lifetime: Lifetime, handler: (T) -> Unit) = changes.advise(lifetime, handler)
}
