// Stand-in for Expo's module runtime (expo-modules-core): the definition DSL a module describes
// its name, events, lifecycle and functions with. JS values are converted to the declared types.
package expo.modules.kotlin.modules

class ModuleDefinitionData(
  val name: String,
  val events: Set<String>,
  val onCreate: (() -> Unit)?,
  val onDestroy: (() -> Unit)?,
  val functions: Map<String, (List<Any?>) -> Any?>,
)

class ModuleDefinitionBuilder {
  private var name = ""
  private val events = mutableSetOf<String>()
  private var onCreate: (() -> Unit)? = null
  private var onDestroy: (() -> Unit)? = null

  @PublishedApi
  internal val functions = mutableMapOf<String, (List<Any?>) -> Any?>()

  fun Name(name: String) { this.name = name }

  fun Events(vararg names: String) { events += names }

  fun OnCreate(body: () -> Unit) { onCreate = body }

  fun OnDestroy(body: () -> Unit) { onDestroy = body }

  fun <R> Function(name: String, body: () -> R) {
    functions[name] = { body() }
  }

  // The forms with arguments are member extensions, so a lambda without parameters resolves to
  // the member above first.
  inline fun <reified P0, R> ModuleDefinitionBuilder.Function(name: String, crossinline body: (P0) -> R) {
    functions[name] = { body(arg(it, 0)) }
  }

  inline fun <reified P0, reified P1, reified P2, R> ModuleDefinitionBuilder.Function(name: String, crossinline body: (P0, P1, P2) -> R) {
    functions[name] = { body(arg(it, 0), arg(it, 1), arg(it, 2)) }
  }

  inline fun <reified P0, reified P1, reified P2, reified P3, R> ModuleDefinitionBuilder.Function(
    name: String,
    crossinline body: (P0, P1, P2, P3) -> R,
  ) {
    functions[name] = { body(arg(it, 0), arg(it, 1), arg(it, 2), arg(it, 3)) }
  }

  inline fun <reified P0, reified P1, R> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) {
    // Runs synchronously and returns its value, while Expo resolves an AsyncFunction's promise
    // asynchronously.
    functions[name] = { body(arg(it, 0), arg(it, 1)) }
  }

  @PublishedApi
  internal inline fun <reified T> arg(args: List<Any?>, index: Int): T {
    val value = args[index]
    // JS numbers arrive as Double; the declared type decides what the function gets.
    return (if (value is Number) when (T::class) {
      Int::class -> value.toInt()
      Long::class -> value.toLong()
      Double::class -> value.toDouble()
      else -> value
    } else value) as T
  }

  fun build() = ModuleDefinitionData(name, events, onCreate, onDestroy, functions)
}

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
