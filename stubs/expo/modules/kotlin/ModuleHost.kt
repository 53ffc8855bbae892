// Stand-in for Expo's module runtime (expo-modules-core): the caller's side of a module, as the
// runtime plays it for JS. It gives the module its context, runs OnCreate and OnDestroy, calls a
// function by name with JS values, and hands on the events the module sends.
package expo.modules.kotlin

import android.content.Context
import expo.modules.kotlin.modules.Module

class ModuleHost(context: Context, val module: Module) {
  /** Receives each event the module sends with sendEvent, as JS would. */
  var onEvent: ((String, Map<String, Any?>?) -> Unit)? = null

  private val definition = module.run {
    appContext = AppContext(context)
    definition()
  }

  val name get() = definition.name

  init {
    module.eventSink = { event, body ->
      // Like the runtime, only events declared with Events(...) reach JS.
      if (event in definition.events) onEvent?.invoke(event, body)
    }
  }

  fun create() = definition.onCreate?.invoke()

  fun destroy() = definition.onDestroy?.invoke()

  /** Calls a Function or AsyncFunction by name; a failing call throws as the JS promise rejects. */
  fun call(function: String, vararg args: Any?): Any? {
    val body = requireNotNull(definition.functions[function]) { "$name has no function $function" }
    // Argument count is not checked: extra arguments are ignored and too few throw
    // IndexOutOfBoundsException, while Expo rejects a wrong count.
    return body(args.toList())
  }
}
