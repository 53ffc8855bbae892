/*
 * Keeps a practice timer's state in SharedPreferences and shows it as an ongoing notification
 * whose chronometer the system advances, with no running service. The notification's buttons send
 * broadcasts to TimerActionReceiver with the actions "pause", "resume" or "finish". handle turns
 * each action into a new State, appends it to a JSON queue in the same preferences, and either
 * reposts the notification or hides it. It then notifies listener. takeActions drains that queue,
 * and every show or hide also refreshes PracticeWidget.
 */
package expo.modules.practicetimer

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.json.JSONArray
import org.json.JSONObject

/**
 * 포그라운드 서비스 없이 notification action만으로 동작하는 라이브 연습 타이머.
 * 상태는 SharedPreferences에 저장되고 chronometer는 Android가 직접 갱신한다.
 */
object TimerNotification {
  private const val CHANNEL = "practice-timer"
  private const val ID = 4107
  private const val PREFS = "practice-timer"

  /**
   * runningSince above zero means practicing. Zero means resting since restSince. practiceMs
   * excludes the current running stretch.
   */
  data class State(
    val title: String,
    val practiceMs: Long,
    val runningSince: Long,
    val restSince: Long,
  )

  /**
   * Gets the same action and time that handle queues; when null, events only wait in the queue.
   */
  var listener: ((Map<String, Any>) -> Unit)? = null

  private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  private fun save(ctx: Context, s: State) {
    prefs(ctx).edit()
      .putString("title", s.title)
      .putLong("practiceMs", s.practiceMs)
      .putLong("runningSince", s.runningSince)
      .putLong("restSince", s.restSince)
      .putBoolean("active", true)
      .apply()
  }

  private fun load(ctx: Context): State? {
    val p = prefs(ctx)
    // Returns null both before any save and after hide, so handle ignores actions once the timer
    // is finished.
    if (!p.getBoolean("active", false)) return null
    return State(
      p.getString("title", "") ?: "",
      p.getLong("practiceMs", 0),
      p.getLong("runningSince", 0),
      p.getLong("restSince", 0),
    )
  }

  fun current(ctx: Context): State? = load(ctx)

  /** 상태를 저장하고 노티와 위젯을 갱신한다. */
  fun show(ctx: Context, s: State) {
    save(ctx, s)
    post(ctx, s)
    PracticeWidget.refresh(ctx)
  }

  fun hide(ctx: Context) {
    prefs(ctx).edit().putBoolean("active", false).apply()
    NotificationManagerCompat.from(ctx).cancel(ID)
    PracticeWidget.refresh(ctx)
  }

  fun takeActions(ctx: Context): List<Map<String, Any>> {
    val p = prefs(ctx)
    // Reads and then resets the queue, so entries returned here are not returned by a later call;
    // "at" becomes a Double to match listener events.
    val raw = JSONArray(p.getString("queue", "[]"))
    p.edit().putString("queue", "[]").apply()

    return (0 until raw.length()).map { i ->
      raw.getJSONObject(i).let {
        mapOf("action" to it.getString("action"), "at" to it.getLong("at").toDouble())
      }
    }
  }

  fun handle(ctx: Context, action: String) {
    val state = load(ctx) ?: return
    val at = System.currentTimeMillis()
    val next = when (action) {
      "pause" -> {
        // Pausing while already resting does nothing and queues nothing. Example: practiceMs
        // 60000, runningSince 1000, at 31000 gives practiceMs 90000, runningSince 0, restSince
        // 31000.
        if (state.runningSince <= 0L) return
        state.copy(
          practiceMs = state.practiceMs + at - state.runningSince,
          runningSince = 0L,
          restSince = at,
        )
      }
      "resume" -> {
        // Resume leaves practiceMs unchanged; the rest time is never added to it.
        if (state.runningSince != 0L) return
        state.copy(runningSince = at, restSince = 0L)
      }
      "finish" -> {
        // The finish event is queued before hide clears "active", so takeActions can still report
        // it afterward.
        val queue = JSONArray(prefs(ctx).getString("queue", "[]")).put(
          JSONObject().put("action", action).put("at", at)
        )
        prefs(ctx).edit().putString("queue", queue.toString()).apply()
        hide(ctx)
        listener?.invoke(mapOf("action" to action, "at" to at.toDouble()))
        return
      }
      else -> return
    }
    // The event is stored before show reposts, so the queue already holds it when the widget
    // refreshes.
    val queue = JSONArray(prefs(ctx).getString("queue", "[]")).put(
      JSONObject().put("action", action).put("at", at)
    )
    prefs(ctx).edit().putString("queue", queue.toString()).apply()
    show(ctx, next)
    listener?.invoke(mapOf("action" to action, "at" to at.toDouble()))
  }

  /**
   * 3725000 ms gives s = 3725 and "1:02:05"; 125000 ms gives "02:05".
   */
  private fun clock(ms: Long): String {
    val s = ms / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
    else "%02d:%02d".format(s / 60, s % 60)
  }

  /**
   * Pause and resume share request code 1, so FLAG_UPDATE_CURRENT swaps the stored action rather
   * than adding a second intent.
   */
  private fun action(ctx: Context, name: String, code: Int): PendingIntent {
    val intent = Intent(ctx, TimerActionReceiver::class.java).setAction(name)
    return PendingIntent.getBroadcast(
      ctx, code, intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  private fun post(ctx: Context, s: State) {
    val nm = ctx.getSystemService(NotificationManager::class.java)
    val ch = NotificationChannel(CHANNEL, "연습 타이머", NotificationManager.IMPORTANCE_LOW)
    ch.setShowBadge(false)
    nm.createNotificationChannel(ch)

    // Resting is decided only by runningSince being zero, matching the checks in handle.
    val resting = s.runningSince == 0L
    val main = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
    val content = if (main != null) PendingIntent.getActivity(
      ctx, 0, main, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    ) else null
    val name = if (s.title.isNotEmpty()) " · ${s.title}" else ""
    val title = if (resting) "쉬는 중 · 연습 ${clock(s.practiceMs)}" else "연습 중$name"

    val builder = NotificationCompat.Builder(ctx, CHANNEL)
      .setSmallIcon(R.drawable.ic_practice_timer)
      .setColor(PracticeWidget.CORAL)
      .setContentTitle(title)
      .setContentText(if (resting) "어깨 한번 내려놓고, 물 한 모금 마셔요." else "손이 따뜻해졌죠? 좋아요")
      .setWhen(if (resting) s.restSince else s.runningSince - s.practiceMs)
      .setUsesChronometer(true)
      .setShowWhen(true)
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setSilent(true)
      .setCategory(NotificationCompat.CATEGORY_STOPWATCH)
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      .setContentIntent(content)
      .addAction(
        0, if (resting) "다시 시작" else "잠깐 쉬기",
        action(ctx, if (resting) "resume" else "pause", 1)
      )
      .addAction(0, "마치기", action(ctx, "finish", 2))

    builder.addExtras(Bundle().apply { putBoolean("android.requestPromotedOngoing", true) })

    val n = builder.build()
    // 알림 권한이 없으면 조용히 무시한다.
    @Suppress("SwallowedException")
    try { NotificationManagerCompat.from(ctx).notify(ID, n) } catch (_: SecurityException) {}
  }
}
