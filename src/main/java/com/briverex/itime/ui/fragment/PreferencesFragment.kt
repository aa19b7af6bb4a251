/*
 * Builds the app's settings screen from a preference XML resource and reacts when the user changes
 * or taps entries there. onActivityCreated looks up the preferences by key, fills list summaries
 * and registers the fragment as their change and click listener. Change events start background
 * work, write mirror flags to the default SharedPreferences, or restart the main activity for
 * language and UI mode changes. Taps on the lock-screen entry and on calendar import open
 * multi-step dialogs that read and write moments through MomentRepository. Calendar steps run only
 * after requestCalendarAccess reports that the permission was granted.
 */
package com.briverex.itime.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.umeng.analytics.MobclickAgent
import com.briverex.itime.R
import com.briverex.itime.activity.BirthdayImportActivity
import com.briverex.itime.activity.web.VueActivity
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.SimpleCalendarEvent
import com.briverex.itime.db.repository.CalendarEventRepository
import com.briverex.itime.service.worker.NotificationWorker
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.service.worker.TodayInHistoryWorker
import com.briverex.itime.ui.dialog.TipDialog
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.BatteryOptimizationHelper
import com.briverex.itime.util.CalendarHelper
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.LocaleUtil
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.StoragePermissionHelper
import com.briverex.itime.util.WorkUtils
import com.briverex.itime.util.ext.resetUuid
import com.briverex.itime.util.ext.setNightMode

import org.greenrobot.eventbus.EventBus

import account.AccountManager

import app.moment.MomentRepository

import background.BackgroundManager

import event.BindEvent

class PreferencesFragment : PreferenceFragmentCompat(),
    Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {

  /**
   * Lazy because requireContext() throws before the fragment is attached, so this must first be
   * read from a lifecycle callback or a listener.
   */
  private val appPreferences: SharedPreferences by lazy {
    PreferenceManager.getDefaultSharedPreferences(requireContext())
  }

  /**
   * These lateinit fields are bound in onActivityCreated, and the listeners compare against them
   * by identity, so no change event may arrive before that method has run.
   */
  private lateinit var foldNotificationPreference: SwitchPreference
  private lateinit var overlapAutoStickPreference: SwitchPreference
  private lateinit var uiModePreference: ListPreference
  private lateinit var timeProgressPreference: SwitchPreference
  private lateinit var languagePreference: ListPreference
  private lateinit var roundDaysPreference: SwitchPreference

  private lateinit var importBirthdayPreference: Preference
  private lateinit var openAppDetailsPreference: Preference
  private lateinit var calendarPreference: Preference
  private lateinit var ignoreBatteryPreference: Preference
  private lateinit var lockScreenMomentsPreference: Preference

  /**
   * Set only after the event-selection dialog is shown, and read when the free-account limit is
   * hit; TipDialog uses it as its parent dialog.
   */
  private lateinit var selectEventDialog: AlertDialog

  companion object {
  /**
   * Forwards to StoragePermissionHelper with a fixed title and message for the calendar
   * permission, and lets shouldRequest decide whether the system request goes on.
   */
  private fun showCalendarPermissionRationale(
    activity: UtilsTransActivity,
    denied: MutableList<String>,
    shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest
  ) {
    StoragePermissionHelper.showRationaleDialog(
      "日历权限申请",
      "我们需要访问您的日历以导入您的日历事项",
      activity,
      denied,
      shouldRequest
    )
  }

  /**
   * Runs the calendar permission request through PermissionUtils and calls exactly one of the two
   * lambdas, depending on whether the request was granted or denied.
   */
  fun requestCalendarAccess(onGrant: () -> Unit, onDenied: () -> Unit) {
    PermissionUtils.permission("CALENDAR")
      .rationale { activity, shouldRequest ->
        showCalendarPermissionRationale(activity, mutableListOf(), shouldRequest)
      }
      .callback(object : PermissionUtils.SimpleCallback {
        override fun onDenied() {
          onDenied.invoke()
        }

        override fun onGranted() {
          onGrant()
        }
      })
      .request()
  }
  }

  /**
   * Binds every preference from the XML and wires its listeners; this relies on
   * onCreatePreferences having inflated the hierarchy first.
   */
  @Deprecated("Deprecated in Java")
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Turns off nested scrolling on the preference list, so the list scrolls together with
    // whatever layout holds the fragment.
    ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.recycler_view)!!, false)

    // Each lookup uses !!, so if a key is missing from R.xml.preferences this throws a
    // NullPointerException as the screen opens.
    calendarPreference = findPreference<Preference>(getString(R.string.key_calendar))!!
    timeProgressPreference =
        findPreference<SwitchPreference>(getString(R.string.key_time_progress))!!
    languagePreference = findPreference<ListPreference>(getString(R.string.key_pref_languages))!!
    uiModePreference = findPreference<ListPreference>(getString(R.string.key_pref_ui_mode))!!
    roundDaysPreference = findPreference<SwitchPreference>(getString(R.string.key_round_days))!!

    lockScreenMomentsPreference =
        findPreference<Preference>(getString(R.string.key_lock_screen_moments))!!
    importBirthdayPreference = findPreference<Preference>(getString(R.string.key_import_birthday))!!
    openAppDetailsPreference =
        findPreference<Preference>(getString(R.string.key_open_app_details_settings))!!
    ignoreBatteryPreference =
        findPreference<Preference>(getString(R.string.key_ignore_battery_optimize))!!
    foldNotificationPreference =
        findPreference<SwitchPreference>(getString(R.string.key_fold_notification))!!
    overlapAutoStickPreference =
        findPreference<SwitchPreference>(getString(R.string.key_overlap_auto_stick_size))!!

    // Shows the label of the stored value as the summary, e.g. a stored value at index 1 of
    // entryValues shows entries[1].
    languagePreference.summary =
        languagePreference.entries[languagePreference.findIndexOfValue(languagePreference.value)]
    uiModePreference.summary = uiModePreference.entries[uiModePreference.findIndexOfValue(uiModePreference.value)]

    languagePreference.onPreferenceChangeListener = this
    roundDaysPreference.onPreferenceChangeListener = this
    uiModePreference.onPreferenceChangeListener = this
    foldNotificationPreference.onPreferenceChangeListener = this
    overlapAutoStickPreference.onPreferenceChangeListener = this
    // This switch is looked up by a literal key, not a string resource, and must match the key
    // used again in onPreferenceChange.
    findPreference<SwitchPreference>("key_daily_remind")!!.onPreferenceChangeListener = this

    // Only these four get click listeners; the lock-screen, debug and calendar-import entries are
    // handled in onPreferenceTreeClick.
    ignoreBatteryPreference.onPreferenceClickListener = this
    calendarPreference.onPreferenceClickListener = this
    importBirthdayPreference.onPreferenceClickListener = this
    openAppDetailsPreference.onPreferenceClickListener = this

    timeProgressPreference.onPreferenceChangeListener = this
    ignoreBatteryPreference.isVisible = true
    // The switch state comes from the "Nah0ooco" flag, which onPreferenceChange writes, with
    // unchecked as the default.
    timeProgressPreference.isChecked = appPreferences.getBoolean("Nah0ooco", false)
    // Posts a BindEvent on the default EventBus once setup has finished, for any subscriber that
    // is listening.
    EventBus.getDefault().post(BindEvent(602))
  }

  /**
   * Only logs the codes; no result is acted on here.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    LogUtils.d("requestCode-%d-resultCode-%d", requestCode, resultCode)
  }

  /**
   * Inflates the hierarchy that onActivityCreated later queries by key.
   */
  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    addPreferencesFromResource(R.xml.preferences)
  }

  /**
   * Works in two stages: the first `when` handles the identity-matched switches and the logging
   * for list preferences, then the if-chain dispatches on type and key.
   */
  override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
    val value = newValue.toString()
    when {
      preference === foldNotificationPreference -> {
        // Enqueues a one-time NotificationWorker, flagged as started by the user, so the
        // notification reflects the new fold setting.
        WorkManager.getInstance(requireContext())
            .enqueue(
                OneTimeWorkRequest.Builder(NotificationWorker::class.java)
                    .setInputData(
                        Data.Builder()
                            .put(NotificationWorker.KEY_TRIGGER_BY_USER, true)
                            .build()
                    )
                    .build()
            )
        // The cast is safe only because this preference is a SwitchPreference, which passes a
        // Boolean.
        AnalyticsTracker.setFoldNotification(requireContext(), newValue as Boolean)
      }

      preference === timeProgressPreference -> {
        appPreferences.edit {
          // Copies the new switch state into a separate flag, which onActivityCreated reads back
          // the next time the screen opens.
          putBoolean("Nah0ooco", newValue as Boolean)
        }
      }

      // A `when` without a subject takes the first match, so the two switches above never reach
      // this branch.
      preference is ListPreference -> LogUtils.d("OnPreferenceChangeListener:${preference.key}-${preference.entry}-$newValue")

    }

    if (preference is ListPreference) {
      when {
        preference.key == getString(R.string.key_pref_languages) -> {
          // Applies the chosen locale, then restarts the main activity so the new language is
          // used.
          LocaleUtil.wrapContext(requireContext(), value)
          ShareHelper.openMainActivity(requireContext())
          MobclickAgent.onEvent(context, "CHANGE_LANGUAGE")
        }

        preference.key == getString(R.string.key_pref_ui_mode) -> {
          if (newValue is String) {
            // Entry values for UI mode must be integer strings, because toInt() throws on anything
            // else.
            setNightMode(newValue.toInt())
            MobclickAgent.onEvent(context, "CHANGE_UI_MODE")
            ShareHelper.openMainActivity(requireContext())
          }
        }

        preference.key == getString(R.string.key_auto_notify) -> {
          MobclickAgent.onEvent(context, "CHANGE_AUTO_NOTIFY")
        }
      }
      // Runs for every list preference, including those with no key-specific branch, and shows the
      // label of the new value.
      preference.summary =
          preference.entries[preference.findIndexOfValue(value)]
    } else if (preference is SwitchPreference) {
      // Of the switches, only round-days and daily-remind do more here; fold-notification and
      // time-progress were fully handled in the first stage.
      if (preference.key == getString(R.string.key_round_days)) {
        val round = newValue as Boolean
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit {
          putBoolean("xou4EiCh", round)
        }
        // Updates CountdownBuilder and the stored flag together, then queues a refresh so
        // displayed day counts are recalculated.
        CountdownBuilder.setDayOffsetEnabled(round)
        RefreshWorker.enqueueRefresh(requireContext())
        MobclickAgent.onEvent(context, "CHANGE_ROUND_DAYS", round.toString())
      } else if (preference.key == "key_daily_remind") {
        // Turning the switch on schedules the daily TodayInHistoryWorker, and turning it off
        // cancels the work by its tag.
        if (newValue as Boolean) TodayInHistoryWorker.enqueueDailyReminder() else WorkUtils.cancelWork(TodayInHistoryWorker.TAG)
      }
    } else {
      // Any other preference type just shows the raw new value as its summary.
      preference.summary = value
    }
    // Returning true accepts the change, so the preference framework stores newValue under the
    // preference's key.
    return true
  }

  /**
   * Returning false lets the framework go on to onPreferenceTreeClick for the same tap.
   */
  override fun onPreferenceClick(preference: Preference): Boolean {
    when (preference.key) {
      getString(R.string.key_import_birthday) -> {
        ActivityUtils.startActivity(BirthdayImportActivity::class.java)
      }

      getString(R.string.key_open_app_details_settings) -> {
        PermissionUtils.launchAppDetailsSettings()
      }

      getString(R.string.key_calendar) -> {
        // If permission is granted, asks for confirmation, then deletes the app's calendar and
        // clears the local event repository; a denial does nothing.
        requestCalendarAccess({
          AlertDialog.Builder(requireContext())
              .setMessage(getString(R.string.message_remove_calendar))
              .setNegativeButton(android.R.string.cancel, null)
              .setPositiveButton(android.R.string.ok) { _, _ ->
                CalendarHelper.deleteAppCalendar(requireContext())
                CalendarEventRepository.removeAll()
              }
              .show()
        }, {

        })
      }
    }
    return false
  }

  /**
   * Handles taps on entries that have no click listener, plus the battery entry, then defers to
   * the superclass so fragment and intent preferences keep working.
   */
  override fun onPreferenceTreeClick(preference: Preference): Boolean {
    LogUtils.i(preference.key)
    if (preference.key == getString(R.string.key_lock_screen_moments)) {
      MobclickAgent.onEvent(context, "CHANGE_LOCK_SCREEN_MOMENTS")
      // Only active moments that findActiveNonTimeUsage returns are listed, and names, ids and
      // checked flags all share the same index order.
      val moments = MomentRepository.findActiveNonTimeUsage()
      val momentNames = moments.map { it.name }.toTypedArray()
      val momentIds = moments.map { it.id }.toTypedArray()
      // While the "aXa2thegee7d" flag is true, which is its default, every item starts checked and
      // each in-memory moment is marked visible.
      val showAll = appPreferences.getBoolean("aXa2thegee7d", true)
      val checkedArray = momentIds.mapIndexed { index, _ ->
        if (showAll) {
          moments[index].isShowInLockScreen = true
          true
        } else moments[index].isShowInLockScreen
      }.toBooleanArray()

      // Records whether the user toggled any item, so OK can skip saving when nothing was changed.
      var changed = false

      AlertDialog.Builder(requireContext())
          .setMultiChoiceItems(momentNames, checkedArray) { _, which, isChecked ->
            changed = true
            // Only the in-memory moment is updated; nothing is stored until OK is pressed.
            moments[which].isShowInLockScreen = isChecked
          }
          .setNeutralButton(getString(R.string.show_all)) { _, which ->
            moments.forEach { it.isShowInLockScreen = true }
            // Marks every moment visible, saves them, and sets the show-all flag back to true,
            // whatever the checkboxes showed.
            MomentRepository.saveMoments(moments)
            appPreferences.edit { putBoolean("aXa2thegee7d", true) }
          }
          .setPositiveButton(android.R.string.ok) { _, _ ->
            if (changed) {
              // Clears show-all, so the next time the dialog opens it uses each moment's own flag
              // instead of checking all.
              appPreferences.edit { putBoolean("aXa2thegee7d", false) }
              MomentRepository.saveMoments(moments)
            }
          }
          .setNegativeButton(android.R.string.cancel, null)
          .show()
    } else if (preference.key == getString(R.string.key_debug_info)) {
      VueActivity.start(
          requireContext(),
          VueActivity.settingsDebugPath
      )
    } else if (preference.key == getString(R.string.key_ignore_battery_optimize)) {
      // The click listener on this preference returns false, so each tap reaches here and asks for
      // exemption from battery optimization.
      BatteryOptimizationHelper.requestIgnoreBattery(requireActivity())
    } else if (preference.key == getString(R.string.key_import_from_calendar)) {
      // Flow: permission, then choose a calendar, then choose events from it, then create one
      // moment per selected event.
      requestCalendarAccess({
        val calendars = CalendarHelper.listCalendars(requireContext())
        val items = calendars.map { it.name }.toTypedArray()

        if (items.isEmpty()) {
          Toast.makeText(context, R.string.no_calendars_found, Toast.LENGTH_SHORT).show()
        } else {
          AlertDialog.Builder(requireContext())
              .setTitle(R.string.choose_calendar)
              .setItems(items) { _, i ->
                val calendar = calendars[i]
                // The calendar id is narrowed to Int before events are queried.
                val events = CalendarHelper.queryEvents(requireContext(), calendar.id.toInt())
                if (events.isEmpty()) {
                  Toast.makeText(context, R.string.none_events, Toast.LENGTH_SHORT).show()
                } else {
                  val newEvents = mutableListOf<SimpleCalendarEvent>()
                  AlertDialog.Builder(requireContext())
                      .setTitle(R.string.choose_events)
                      .setMultiChoiceItems(events.map { "${it.name}（${it.timeString}）" }
                          .toTypedArray(), null) { _, which, isChecked ->
                        val event = events[which]
                        // Keeps newEvents in step with the checkboxes; unchecking removes the
                        // event again, so each selected event appears only once.
                        if (isChecked) newEvents.add(event) else newEvents.remove(event)
                      }
                      .setPositiveButton(android.R.string.ok) { _, _ ->
                        if (newEvents.isEmpty()) return@setPositiveButton
                        // without premium, at most 5 active moments are allowed
                        if (!AccountManager.getInstance().isPremium()
                            && MomentRepository.countActive() + newEvents.size > 5
                        ) {
                          val dialog = TipDialog(requireContext())
                          dialog.setParentDialog(selectEventDialog).display()
                        } else {
                          newEvents.forEachIndexed { index, event ->
                            val moment = Moment()
                            // Adding the index keeps ids distinct within one batch, even when
                            // several moments are created in the same millisecond.
                            moment.id = System.currentTimeMillis() + index
                            moment.needUpdate = true
                            // Each imported moment gets a random background; random() throws if
                            // listImages() is empty.
                            moment.image = BackgroundManager.getInstance().listImages().random()
                            moment.resetUuid()
                            moment.note = event.note
                            // The event start time is split into a date and a time of day for the
                            // moment.
                            moment.solarDate = event.startTime.toLocalDate()
                            moment.time = event.startTime.toLocalTime()
                            moment.name = event.name
                            MomentRepository.saveMoment(moment)
                          }
                          val formatInfo =
                              String.format(getString(R.string.events_imported), newEvents.size)
                          Toast.makeText(context, formatInfo, Toast.LENGTH_SHORT).show()
                        }
                      }
                      .setNegativeButton(R.string.cancel, null)
                      .show().also {
                        // Stores the dialog that was just shown so the limit check above can use
                        // it as the parent of the tip dialog.
                        selectEventDialog = it
                      }
                }
              }
              .setNegativeButton(R.string.cancel, null)
              .show()
        }
      }, {
        ToastUtils.showLong(getString(R.string.message_no_permission))
      })
    }

    // The result of the superclass call decides whether the tap counts as handled.
    return super.onPreferenceTreeClick(preference)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    // An empty result array, as when the request is cancelled, is ignored.
    if (grantResults.isEmpty()) return
    when (requestCode) {
      303 -> if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(context, R.string.grant_permission_fail, Toast.LENGTH_SHORT).show()
      }

      // When the permission for request 304 is granted, WRITE_CALENDAR is requested next under
      // code 303; a denial of either shows the failure toast.
      304 -> if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        activity?.let {
          requestPermissionIfNeeded(it, 303, Manifest.permission.WRITE_CALENDAR)
        }
      } else {
        Toast.makeText(context, R.string.grant_permission_fail, Toast.LENGTH_SHORT).show()
      }
    }
  }


  override fun onResume() {
    super.onResume()
  }

  /**
   * Returns true if the permission is already held; otherwise starts a request and returns false,
   * and the outcome later reaches onRequestPermissionsResult with the same code.
   */
  fun requestPermissionIfNeeded(context: Activity, code: Int, permission: String): Boolean {
    if (ContextCompat.checkSelfPermission(
            context,
            permission
        ) != PackageManager.PERMISSION_GRANTED
    ) {
      ActivityCompat.requestPermissions(
          context,
          arrayOf(permission),
          code
      )
      return false
    }
    return true
  }

}
