/*
 * Hands the action string of each notification-button broadcast to TimerNotification.handle with
 * the receiving context; an intent without an action is dropped.
 */
package expo.modules.practicetimer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** 노티 버튼(pause / resume / finish) 브로드캐스트를 타이머에 넘긴다. */
class TimerActionReceiver : BroadcastReceiver() {
  override fun onReceive(ctx: Context, intent: Intent) {
    TimerNotification.handle(ctx, intent.action ?: return)
  }
}
