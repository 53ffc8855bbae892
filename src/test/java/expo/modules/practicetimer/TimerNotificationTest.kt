/*
 * Exercises the timer notification end to end. show posts it; the test fires the buttons' own
 * PendingIntents and idles the main looper so TimerActionReceiver runs. It then checks the title,
 * the buttons and the chronometer base (`when`) after each tap. It also checks that a live module
 * reports each change as an onAction event, and that after destroy the taps are queued for
 * takeActions instead.
 */
package expo.modules.practicetimer

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Looper
import expo.modules.kotlin.ModuleHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimerNotificationTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ModuleHost(app, PracticeTimerModule()).apply { create() }
  private val events = mutableListOf<String>()

  init {
    // Set before any call so that every event is caught; each one is recorded as its name plus the
    // body's "action".
    host.onEvent = { name, body -> events += "$name ${body?.get("action")}" }
  }

  private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

  private fun notification(): Notification = notifications().single()

  /** Sends a button's own broadcast as the system does on a tap, and lets the receiver run. */
  private fun tap(button: PendingIntent) {
    button.send()
    shadowOf(Looper.getMainLooper()).idle()
  }

  private fun button(index: Int) = notification().actions[index].actionIntent

  /** Shows a timer with [practiceMs] done before a run that began [runMs] ago. */
  private fun running(practiceMs: Long, runMs: Long = 0) {
    // The run starts runMs before now; the last argument is always 0.
    host.call("show", "스케일", practiceMs.toDouble(), (System.currentTimeMillis() - runMs).toDouble(), 0.0)
  }

  private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

  private fun Notification.buttons() = actions.map { it.title.toString() }

  @Test
  fun showPostsTheRunningTimer() {
    val now = System.currentTimeMillis()
    host.call("show", "스케일", 60_000.0, now.toDouble(), 0.0)

    val n = notification()
    assertEquals("연습 중 · 스케일", n.title())
    assertEquals(listOf("잠깐 쉬기", "마치기"), n.buttons())
    // The chronometer base is run start minus the practice already done, so it reads 1:00 at once:
    // now - 60,000.
    assertEquals(now - 60_000, n.`when`)
  }

  @Test
  fun buttonsPauseResumeAndFinishTheTimer() {
    // 60 s done before plus a run that began 30 s ago gives the 01:30 shown while resting.
    running(60_000, runMs = 30_000)
    // Kept so that the second tap resends the running notification's pause intent, even though
    // button 0 then reads resume.
    val pause = button(0)

    tap(pause)
    assertEquals("쉬는 중 · 연습 01:30", notification().title())
    assertEquals(listOf("다시 시작", "마치기"), notification().buttons())
    // A repeated pause while resting changes nothing.
    tap(pause)
    assertEquals("쉬는 중 · 연습 01:30", notification().title())

    // Fetched again from the resting notification, so this is resume.
    tap(button(0))
    assertEquals("연습 중 · 스케일", notification().title())
    // The chronometer starts 90 s back, counting the practice before the rest.
    assertTrue(System.currentTimeMillis() - notification().`when` in 90_000..91_000)

    tap(button(1))
    assertEquals(0, notifications().size)
    // The repeated pause produced no second event.
    assertEquals(listOf("onAction pause", "onAction resume", "onAction finish"), events)
  }

  @Test
  fun takeActionsReturnsQueuedActionsOnce() {
    running(0)
    // Without a live module the actions are only queued.
    host.destroy()
    tap(button(0))
    // button(0) is read again from the updated notification, so this second tap is resume and the
    // queue holds [pause, resume] in that order.
    tap(button(0))

    assertEquals(listOf("pause", "resume"), (host.call("takeActions") as List<*>).map { (it as Map<*, *>)["action"] })
    assertEquals(emptyList<Any>(), host.call("takeActions"))
    assertEquals(emptyList<Any>(), events)
  }

  @Test
  fun hideCancelsAndLaterTapsChangeNothing() {
    running(0)
    // Taken before hide, so it can still be sent after the notification is gone.
    val pause = button(0)

    host.call("hide")
    assertEquals(0, notifications().size)
    tap(pause)
    assertEquals(0, notifications().size)
    // A tap after hide neither reposts the notification nor queues an action.
    assertEquals(emptyList<Any>(), host.call("takeActions"))
  }
}
