package expo.modules.practicetimer

import android.app.Notification
import android.app.NotificationManager
import expo.modules.kotlin.ModuleHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimerNotificationTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ModuleHost(app, PracticeTimerModule()).apply { create() }

  private fun notification(): Notification =
    shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

  private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

  private fun Notification.buttons() = actions.map { it.title.toString() }

  @Test
  fun showPostsTheRunningTimer() {
    val now = System.currentTimeMillis()
    host.call("show", "스케일", 60_000.0, now.toDouble(), 0.0)

    val n = notification()
    assertEquals("연습 중 · 스케일", n.title())
    assertEquals(listOf("잠깐 쉬기", "마치기"), n.buttons())
    assertEquals(now - 60_000, n.`when`)
  }
}
