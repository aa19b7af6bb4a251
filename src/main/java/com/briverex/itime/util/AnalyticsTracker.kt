/*
 * Wraps Umeng's MobclickAgent.onEvent. Each public method names a fixed event id and picks the
 * attributes to send. Except for logEvent, which sends the bare id, every method goes through
 * event, which turns each value into a string. Moment events share type, dateType and periodType
 * through momentEvent, and payment events share the plan's fields through payEvent. The overloads
 * named track are told apart only by their parameter types.
 */
package com.briverex.itime.util

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.briverex.itime.api.result.Media
import com.briverex.itime.api.result.PremiumPlan
import com.briverex.itime.api.result.User
import com.briverex.itime.api.result.enums.MediaType
import com.briverex.itime.bean.Alarm
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Widget
import com.briverex.itime.ui.focus.ClockWork
import com.briverex.itime.widget.base.BaseWidgetHolder
import com.umeng.analytics.MobclickAgent

/** The app's analytics events, sent to Umeng with their attributes. */
object AnalyticsTracker {

    private fun event(context: Context, id: String, vararg attributes: Pair<String, Any?>) {
        // Every value is stringified, so null becomes "null", booleans become "true"/"false" and
        // enums their toString. A repeated key keeps its last value.
        MobclickAgent.onEvent(context, id, attributes.associate { it.first to it.second.toString() })
    }

    /**
     * All five moment events send the same three attributes, so they are told apart only by their
     * ids.
     */
    private fun momentEvent(context: Context, id: String, moment: Moment) =
        event(context, id, "type" to moment.type, "dateType" to moment.dateType, "periodType" to moment.periodType)

    /**
     * Sends no attribute map, unlike event with no pairs, which sends an empty one.
     */
    fun logEvent(context: Context, id: String) = MobclickAgent.onEvent(context, id)

    fun trackEvent(context: Context, id: String, value: String) = event(context, id, "value" to value)

    fun logMomentCreated(context: Context, moment: Moment) = momentEvent(context, "CREATE_MOMENT", moment)

    fun logMomentUpdated(context: Context, moment: Moment) = momentEvent(context, "UPDATE_MOMENT", moment)

    fun logMomentCloned(context: Context, moment: Moment) = momentEvent(context, "CLONE_MOMENT", moment)

    fun trackArchive(context: Context, moment: Moment) = momentEvent(context, "ARCHIVE_MOMENT", moment)

    fun trackShare(context: Context, moment: Moment) = momentEvent(context, "SHARE_MOMENT", moment)

    /** A moment deleted for good from the trash. */
    fun track(context: Context, moment: Moment, user: User?) =
        event(context, "DELETE_MOMENT", "type" to moment.type, "user" to user?.id)

    fun logLabel(context: Context, label: Label) = event(context, "SET_LABEL", "name" to label.name)

    /**
     * Records only whether an alarm was given, not its settings.
     */
    fun logAlarm(context: Context, alarm: Alarm?) = event(context, "SET_ALARM", "enabled" to (alarm != null))

    /**
     * Sends the keyword as typed.
     */
    fun logSearch(context: Context, keyword: String) = event(context, "SEARCH", "keyword" to keyword)

    fun logShareApp(context: Context) = event(context, "SHARE_APP")

    fun recordShare(activity: Activity) = event(activity, "SHARE_APP_PICTURE")

    fun trackImageSave(context: Context, url: String) = event(context, "SAVE_IMAGE", "url" to url)

    fun onSortModeChanged(context: Context, mode: Int) = event(context, "CHANGE_SORT_MODE", "mode" to mode)

    fun onMomentPinned(context: Context) = event(context, "PIN_MOMENT")

    fun setFoldNotification(context: Context, fold: Boolean) = event(context, "FOLD_NOTIFICATION", "fold" to fold)

    /**
     * userId is sent through toString, whatever its type.
     */
    fun recordMediaPicked(context: Context, type: MediaType, userId: Any?) =
        event(context, "PICK_CUSTOM_MEDIA", "type" to type, "user" to userId)

    /**
     * Sends the same event as recordMediaPicked, with the user's id or "null".
     */
    fun trackCustomMedia(context: Context, type: MediaType, user: User?) = recordMediaPicked(context, type, user?.id)

    /**
     * Sends the media's url along with its type.
     */
    fun trackMediaSelected(context: Context, media: Media, premium: Boolean) =
        event(context, "SELECT_MEDIA", "type" to media.type, "url" to media.url, "premium" to premium)

    fun track(context: Context, widgetType: String, page: String) =
        event(context, "WIDGET", "type" to widgetType, "page" to page)

    /** A widget's settings as saved on its config screen, with the style it uses. */
    fun track(context: Context, widget: Widget, holder: BaseWidgetHolder) =
        event(context, "WIDGET_CONFIG", "type" to widget.type?.name, "style" to holder.config.layoutStyle,
            "bgImage" to !widget.bgImage.isNullOrEmpty(), "fontSize" to widget.fontSize)

    /** A focus session's state change (start, pause), with its scene and kind. */
    fun track(context: Context, clockWork: ClockWork) =
        event(context, "FOCUS", "status" to clockWork.status.get(), "workType" to clockWork.workType, "scene" to clockWork.sceneId)

    /**
     * The plan's fee is sent as "value" and its durationType as "content_type"; a missing user
     * sends "null".
     */
    private fun payEvent(context: Context, id: String, plan: PremiumPlan, user: User?) = event(
        context, id, "content_type" to plan.durationType, "content_id" to plan.id, "content_name" to plan.content,
        "value" to plan.fee, "user_id" to user?.id
    )

    fun trackPayClick(context: Context, plan: PremiumPlan, user: User?) = payEvent(context, "PAY_CLICK", plan, user)

    fun trackOrderCreated(context: Context, plan: PremiumPlan, user: User?) = payEvent(context, "PAY_ORDER_CREATED", plan, user)

    /**
     * The user is non-null here, unlike the other payment events.
     */
    fun onPaySuccess(context: Context, user: User) = event(context, "PAY_SUCCESS", "user_id" to user.id)

    /** The screen on top, as Umeng's page statistics name it. */
    fun getPageName(): String = ActivityUtils.getTopActivity()?.javaClass?.simpleName ?: ""
}
