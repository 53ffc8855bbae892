/*
 * Checks the home-screen side of PracticeTimerModule under Robolectric. Widgets are placed with
 * ShadowAppWidgetManager and read back with getViewFor, so the assertions see the views as the
 * launcher would draw them. setWidget redraws every placed widget of both providers. A running
 * timer turns a widget from the streak into a chronometer and changes where its button leads.
 * setIcon leaves exactly one launcher alias enabled.
 */
package expo.modules.practicetimer

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import expo.modules.kotlin.ModuleHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Created per test, since JUnit builds a new instance for each test method.
   */
  private val host = ModuleHost(app, PracticeTimerModule()).apply { create() }
  private val widgets = shadowOf(AppWidgetManager.getInstance(app))

  private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

  /**
   * The resource id the clef image's drawable was made from, compared against R.drawable ids.
   */
  private fun View.clef() = shadowOf(findViewById<ImageView>(R.id.widget_clef).drawable).createdFromResId

  @Test
  fun setWidgetRedrawsEveryPlacedWidget() {
    val placed = listOf(
      widgets.createWidget(StreakWidget::class.java, R.layout.widget_streak),
      widgets.createWidget(StreakWideWidget::class.java, R.layout.widget_streak_wide),
    )
    val now = System.currentTimeMillis()

    // Numbers go in as doubles, as they arrive from JS. A validUntil one day ahead keeps the
    // streak of 3 shown.
    host.call("setWidget", 3.0, (now + 86_400_000).toDouble(), "bass")
    for (id in placed) {
      val view = widgets.getViewFor(id)
      assertEquals("연속 연습", view.text(R.id.widget_label))
      assertEquals("3 주째", view.text(R.id.widget_count))
      assertEquals(R.drawable.widget_clef_bass_ink, view.clef())
    }

    // A streak whose validUntil has passed no longer shows.
    host.call("setWidget", 3.0, (now - 1).toDouble(), "bass")
    for (id in placed) {
      assertEquals("이번 주 첫 연습", widgets.getViewFor(id).text(R.id.widget_label))
      assertEquals("해 볼까요?", widgets.getViewFor(id).text(R.id.widget_count))
    }
  }

  @Test
  fun launcherUpdateDrawsTheTimerOrTheStreak() {
    val streak = widgets.getViewFor(widgets.createWidget(StreakWidget::class.java, R.layout.widget_streak))
    streak.findViewById<View>(R.id.widget_button).performClick()
    val start = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, start.action)
    assertEquals("mypractice://start", start.dataString)
    assertEquals(app.packageName, start.`package`)

    // show runs before this widget is placed, so the widget's very first update already draws the
    // timer.
    host.call("show", "스케일", 90_000.0, System.currentTimeMillis().toDouble(), 0.0)
    val timer = widgets.getViewFor(widgets.createWidget(StreakWideWidget::class.java, R.layout.widget_streak_wide))
    assertEquals("연습 중", timer.text(R.id.widget_label))
    assertEquals(View.VISIBLE, timer.findViewById<View>(R.id.widget_timer).visibility)
    assertEquals(View.GONE, timer.findViewById<View>(R.id.widget_count).visibility)
    timer.findViewById<View>(R.id.widget_button).performClick()
    // With a timer running, the button launches the app with ACTION_MAIN instead of the deep link.
    assertEquals(Intent.ACTION_MAIN, shadowOf(app).nextStartedActivity.action)
  }

  @Test
  fun setIconEnablesOnlyTheChosenLauncherAlias() {
    host.call("setIcon", "Bass")

    // All three aliases are checked, so a second alias left enabled fails the test.
    val enabled = listOf("Treble", "Bass", "Alto").filter {
      app.packageManager.getComponentEnabledSetting(ComponentName(app, "${app.packageName}.MainActivity$it")) ==
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }
    assertEquals(listOf("Bass"), enabled)
    // The launch intent resolves to the one enabled alias.
    assertEquals("${app.packageName}.MainActivityBass", app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
  }
}
