/*
 * Drives PracticeTimerModule through ModuleHost in the order the JS app would, printing each
 * call's result and a text picture of the notification shade and the placed home-screen widgets
 * after each step. The host is created and both widgets are placed before setWidget, so that the
 * redraw reaches them. The run then shows a timer and presses its pause button through the
 * notification's own PendingIntent, idling the main looper so the receiver runs. Next it drains
 * takeActions twice, hides the timer and switches the launcher icon. Last, it feeds toM4a a
 * generated WAV file and then a text file.
 */
package expo.modules.practicetimer

import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.media.MediaFormat
import android.os.Looper
import android.view.View
import android.widget.TextView
import expo.modules.kotlin.ModuleHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The Expo host's example: plays the JS app against PracticeTimer and prints what the user sees. */
@RunWith(RobolectricTestRunner::class)
class ExpoHostExample {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ModuleHost(app, PracticeTimerModule())
  private val widgets = shadowOf(AppWidgetManager.getInstance(app))
  private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
  /**
   * Ids from createWidget, kept in placing order; screen() reads each one back with getViewFor.
   */
  private val placedIds = mutableListOf<Int>()

  private fun screen(): String {
    // singleOrNull gives null both when nothing is posted and when more than one notification is,
    // so either case prints "none".
    val n = notifications.allNotifications.singleOrNull()
    val shade = n?.let { "${it.extras.getCharSequence(Notification.EXTRA_TITLE)} ${it.actions.map { a -> a.title }}" }
    val placed = placedIds.map { id ->
      val v = widgets.getViewFor(id)
      // A hidden count view means the widget is showing its running timer instead, which is
      // printed as "chronometer".
      val count = v.findViewById<TextView>(R.id.widget_count).takeIf { it.visibility == View.VISIBLE }
      "${v.findViewById<TextView>(R.id.widget_label).text} / ${count?.text ?: "chronometer"}"
    }
    return "  notification: ${shade ?: "none"}\n  widgets: $placed"
  }

  private fun js(call: String, vararg args: Any?) {
    // A thrown exception becomes an "error: …" result, so a refused call is printed and the run
    // goes on to the next step.
    val result = try { host.call(call, *args) } catch (e: Exception) { "error: ${e.message}" }
    // A Unit result, and also a null result, prints as "ok".
    println("$call${args.toList()} → ${result.takeUnless { it == Unit } ?: "ok"}")
  }

  @Test
  fun run() {
    host.onEvent = { name, body -> println("  event $name $body") }
    host.create()
    placedIds += widgets.createWidget(StreakWidget::class.java, R.layout.widget_streak)
    placedIds += widgets.createWidget(StreakWideWidget::class.java, R.layout.widget_streak_wide)
    val now = System.currentTimeMillis().toDouble()

    // A validUntil one day past now (86,400,000 ms) keeps the streak of 4 on the widgets; a time
    // already past would show the first-practice text instead.
    js("setWidget", 4, now + 86_400_000, "treble")
    println(screen())
    // 60,000 ms of practice done before a run that starts now, so the chronometer starts at 1:00.
    js("show", "Hanon No.1", 60_000, now, 0)
    println(screen())
    println("tap 잠깐 쉬기")
    // While a timer runs, action 0 is the pause button.
    notifications.allNotifications.single().actions[0].actionIntent.send()
    // Sending the broadcast only queues it; idling the main looper delivers it to
    // TimerActionReceiver before the next screen().
    shadowOf(Looper.getMainLooper()).idle()
    println(screen())
    js("takeActions")
    // The second call shows that queued actions are handed out only once.
    js("takeActions")
    js("hide")
    println(screen())
    js("setIcon", "Alto")
    // After setIcon the launch intent resolves to the chosen alias, so this prints its class name.
    println("  launcher opens ${app.packageManager.getLaunchIntentForPackage(app.packageName)?.component?.shortClassName}")

    // The device's AAC encoder, stood in for by one that passes the 16-bit mono input through.
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(8192, 8192) { i, o -> o.put(i) })
    // Header of 44 bytes before 8,820 data bytes. RIFF size 36 + 8820 is the file length minus 8.
    // The fmt chunk is PCM (1), mono (1), 44,100 Hz, byte rate 88,200 = 44,100 × 2, block align 2,
    // 16 bits. The data is 8,820 bytes, which is 4,410 samples or 0.1 s.
    val pcm = ByteBuffer.allocate(44 + 8820).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + 8820)
      .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(44100).putInt(88200).putShort(2)
      .putShort(16).put("data".toByteArray()).putInt(8820)
    // A 440 Hz sine with peak 8,000 out of the 16-bit range.
    repeat(4410) { pcm.putShort((Math.sin(it * 2 * Math.PI * 440 / 44100) * 8000).toInt().toShort()) }
    val wav = File(app.cacheDir, "take.wav").apply { writeBytes(pcm.array()) }
    val m4a = File(app.cacheDir, "take.m4a")
    js("toM4a", "file://$wav", "file://$m4a")
    println("  ${m4a.name}: ${m4a.length()} bytes")
    // This input is not a WAV file; whatever the module throws comes out as an error line from
    // js().
    js("toM4a", "file://${File(app.cacheDir, "notes.txt").apply { writeText("not a recording") }}", "file://$m4a")
    host.destroy()
  }
}
