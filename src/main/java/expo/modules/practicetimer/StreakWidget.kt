/*
 * Provider for the regular layout; every system update pushes views built by PracticeWidget.views
 * with wide set to false.
 */
package expo.modules.practicetimer

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

class StreakWidget : AppWidgetProvider() {
    override fun onUpdate(ctx: Context, manager: AppWidgetManager, ids: IntArray) {
        manager.updateAppWidget(ids, PracticeWidget.views(ctx, false))
    }
}
