/*
 * Exposes native Android features to JavaScript: an ongoing practice-timer notification, M4A audio
 * conversion, a home-screen widget and launcher icon switching. Messages from TimerNotification
 * reach JavaScript as "onAction" events through a listener installed on create and removed on
 * destroy.
 */
package expo.modules.practicetimer

import android.content.ComponentName
import android.content.pm.PackageManager
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class PracticeTimerModule : Module() {
    /**
     * The getter re-reads the React context on every access and throws IllegalArgumentException if
     * it is null.
     */
    private val ctx
        get() = requireNotNull(appContext.reactContext)

    override fun definition() = ModuleDefinition {
        Name("PracticeTimer")
        Events("onAction")

        OnCreate {
            // The listener is shared state on TimerNotification, so clearing it on destroy keeps
            // later messages from being sent through this module.
            TimerNotification.listener = { message ->
                sendEvent("onAction", message)
            }
        }
        OnDestroy {
            TimerNotification.listener = null
        }

        // JS numbers arrive as Double (epoch and elapsed milliseconds), and toLong truncates toward
        // zero, so 90.9 ms becomes 90.
        Function("show") {
                title: String,
                practiceMs: Double,
                runningSince: Double,
                restSince: Double,
            ->
            TimerNotification.show(
                ctx,
                TimerNotification.State(
                    title,
                    practiceMs.toLong(),
                    runningSince.toLong(),
                    restSince.toLong(),
                ),
            )
        }
        Function("hide") {
            TimerNotification.hide(ctx)
        }
        Function("takeActions") {
            TimerNotification.takeActions(ctx)
        }
        // Runs as an async function, so JavaScript receives a promise instead of blocking on the
        // encoding.
        AsyncFunction("toM4a") { inputPath: String, outputPath: String ->
            AudioEncoder.toM4a(inputPath, outputPath)
        }
        // validUntil is truncated to Long in the same way as the timestamps in show.
        Function("setWidget") {
                weeks: Int,
                validUntil: Double,
                icon: String,
            ->
            PracticeWidget.save(ctx, weeks, validUntil.toLong(), icon)
        }
        // Enables the launcher alias matching the chosen icon and disables the others.
        Function("setIcon") { name: String ->
            val pm = ctx.packageManager
            // A name outside these three disables every alias. DONT_KILL_APP asks the system not
            // to stop the running app while the change applies.
            listOf("Treble", "Bass", "Alto").forEach { variant ->
                pm.setComponentEnabledSetting(
                    ComponentName(ctx.packageName, "${ctx.packageName}.MainActivity$variant"),
                    if (variant == name)
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    else
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP,
                )
            }
        }
    }
}
