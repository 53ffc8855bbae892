/*
 * Drives the home-screen practice widgets. save stores the streak week count, the time it expires
 * and the clef choice in private shared preferences, then calls refresh. refresh rebuilds the
 * views for every placed instance of both widget providers, and the providers call views
 * themselves on system updates. views reads those preferences and the timer state from
 * TimerNotification.current. An active session shows a ticking chronometer on a dark background;
 * otherwise the widget shows the streak count on a light background. The button's label and action
 * depend on the same state.
 */
package expo.modules.practicetimer

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.RemoteViews

object PracticeWidget {
    private const val PREFS = "practice-widget"

    /**
     * The colours are ARGB values. toInt is needed because they exceed Int.MAX_VALUE as Long
     * literals.
     */
    private const val PAPER = 0xFFFFF7EA.toInt()
    private const val INK = 0xFF1F1D2B.toInt()
    internal const val CORAL = 0xFFFF8A65.toInt()
    private const val GOLD = 0xFFB58A12.toInt()

    fun save(ctx: Context, weeks: Int, validUntil: Long, icon: String) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt("weeks", weeks).putLong("validUntil", validUntil).putString("icon", icon).apply()
        refresh(ctx)
    }

    fun refresh(ctx: Context) {
        val mgr = AppWidgetManager.getInstance(ctx)
        // 일반/와이드 위젯을 함께 갱신
        listOf(
            StreakWidget::class.java to false,
            StreakWideWidget::class.java to true
        ).forEach { (cls, wide) ->
            val ids = mgr.getAppWidgetIds(ComponentName(ctx, cls))
            // Widget types that are not placed on the home screen have no ids and are skipped.
            if (ids.isNotEmpty()) mgr.updateAppWidget(ids, views(ctx, wide))
        }
    }

    /**
     * onInk selects the light-coloured drawable for the dark background. Any icon other than
     * "bass" or "alto" falls back to treble.
     */
    private fun clef(icon: String, onInk: Boolean) = when {
        icon == "bass" -> if (onInk) R.drawable.widget_clef_bass_paper else R.drawable.widget_clef_bass_ink
        icon == "alto" -> if (onInk) R.drawable.widget_clef_alto_paper else R.drawable.widget_clef_alto_ink
        else -> if (onInk) R.drawable.widget_clef_treble_paper else R.drawable.widget_clef_treble_ink
    }

    /** 숫자(크게) + 단위 텍스트(작게) 한 줄. 숫자 없으면 텍스트가 커진다. */
    private fun count(num: String, unit: String): CharSequence {
        val text = if (num.isEmpty()) unit else "$num $unit"
        val s = SpannableString(text)
        val from = num.length
        // For example, num "3" with unit "주째" gives "3 주째"; the span from index 1 shrinks the
        // space and the unit to 0.34. With an empty num the whole text is the unit at 0.5.
        s.setSpan(RelativeSizeSpan(if (num.isEmpty()) 0.5f else 0.34f), from, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        s.setSpan(StyleSpan(Typeface.BOLD), from, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        s.setSpan(TypefaceSpan("sans-serif"), from, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return s
    }

    fun views(ctx: Context, wide: Boolean): RemoteViews {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // The stored week count shows only until validUntil passes, after which it reads as 0.
        // Before any save, the default of 0 also gives 0.
        val weeks = if (now < prefs.getLong("validUntil", 0L)) prefs.getInt("weeks", 0) else 0
        val s = TimerNotification.current(ctx)
        val on = s != null
        // A session counts as running only while runningSince is positive. Otherwise it is paused,
        // and the widget shows the break state.
        val running = s != null && s.runningSince > 0

        val rv = RemoteViews(
            ctx.packageName,
            if (wide) R.layout.widget_streak_wide else R.layout.widget_streak
        )

        rv.setInt(R.id.widget_root, "setBackgroundResource", if (on) R.drawable.widget_bg_ink else R.drawable.widget_bg_paper)
        rv.setImageViewResource(R.id.widget_staff, if (on) R.drawable.widget_staff_paper else R.drawable.widget_staff_ink)
        // 사용자가 고른 음자리표를 보여준다.
        rv.setImageViewResource(R.id.widget_clef, clef(prefs.getString("icon", "treble") ?: "treble", on))

        if (s != null) {
            rv.setTextViewText(R.id.widget_label, if (running) "연습 중" else "☕ 쉬는 중")
            rv.setTextColor(R.id.widget_label, if (running) CORAL else GOLD)
            rv.setViewVisibility(R.id.widget_count, View.GONE)
            rv.setViewVisibility(R.id.widget_timer, View.VISIBLE)
            val practiceMs = s.practiceMs + if (running) (now - s.runningSince) else 0L
            // The chronometer shows elapsedRealtime minus base. For example, 60,000 ms stored plus
            // 5,000 ms since runningSince gives a base 65,000 ms in the past, so it reads 01:05.
            // When paused, it is not started and stays frozen at that value.
            val base = SystemClock.elapsedRealtime() - practiceMs
            rv.setChronometer(R.id.widget_timer, base, null, running) // 위젯이 스스로 시간을 센다
            // 쉬는 중엔 반투명 PAPER
            rv.setTextColor(R.id.widget_timer, if (running) PAPER else 0x80FFF7EA.toInt())
        } else {
            rv.setTextViewText(R.id.widget_label, if (weeks > 0) "연속 연습" else "이번 주 첫 연습")
            rv.setTextColor(R.id.widget_label, INK)
            rv.setViewVisibility(R.id.widget_timer, View.GONE)
            rv.setViewVisibility(R.id.widget_count, View.VISIBLE)
            rv.setTextViewText(
                R.id.widget_count,
                if (weeks > 0) count("$weeks", "주째") else count("", "해 볼까요?")
            )
        }

        // 본문 탭 = 앱 실행, 버튼 = 연습 시작 딥링크
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
        val openApp = launch?.let {
            // The distinct request codes, 10 here and 11 below, keep the two PendingIntents from
            // matching each other.
            PendingIntent.getActivity(ctx, 10, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val start = PendingIntent.getActivity(
            ctx, 11, Intent(Intent.ACTION_VIEW, Uri.parse("mypractice://start")).setPackage(ctx.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        rv.setOnClickPendingIntent(R.id.widget_root, openApp)
        rv.setTextViewText(R.id.widget_button, if (on) "열기" else "▶ 연습 시작")
        rv.setTextColor(R.id.widget_button, if (on) INK else Color.WHITE)
        rv.setInt(R.id.widget_button, "setBackgroundResource", if (on) R.drawable.widget_btn_paper else R.drawable.widget_btn_coral)
        // During a session the button opens the app instead of starting a new practice.
        rv.setOnClickPendingIntent(R.id.widget_button, if (on) openApp else start)
        rv.setTextColor(R.id.widget_count, if (on) PAPER else INK)
        return rv
    }
}
