/*
 * Creates and edits a single moment. The screen loads an existing moment by the "id" extra or
 * starts a new one typed by the "type" extra, then binds it to the layout. The user changes date,
 * time, period, expiry action, picture, labels and alert through lazily built dialogs and pickers,
 * each writing straight into the moment's observable properties. One property callback turns those
 * changes into row visibility, text updates and a follow-up time picker. Saving validates input,
 * fills ids and defaults for new moments or detaches old labels for edited ones, runs repeating or
 * anniversary moments through CountdownBuilder, then stores the moment, replaces its alarm,
 * updates overlay and widgets, and schedules sync and refresh.
 */
package com.briverex.itime.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.BindingAdapter
import androidx.databinding.Observable
import androidx.lifecycle.lifecycleScope
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.snackbar.Snackbar
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.briverex.itime.Preference
import com.briverex.itime.BR
import com.briverex.itime.R
import com.briverex.itime.api.result.enums.MomentType
import com.briverex.itime.bean.Alarm
import com.briverex.itime.bean.CountdownFormat
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.databinding.ActivityAddBinding
import com.briverex.itime.db.DBBox
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.service.worker.sync.SyncScheduler
import com.briverex.itime.ui.dialog.DateTypeDialog
import com.briverex.itime.ui.dialog.DialogFactory
import com.briverex.itime.ui.dialog.PickPictureDialog
import com.briverex.itime.ui.dialog.ReminderDialog
import com.briverex.itime.ui.label.EditLabelDialog
import com.briverex.itime.ui.label.PickLabelDialog
import com.briverex.itime.ui.overlap.CountdownOverlap
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.NotificationUtils
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.StoragePermissionHelper
import com.briverex.itime.util.ext.formatDateWithWeekday
import com.briverex.itime.util.ext.getDateText
import com.briverex.itime.util.ext.getTargetDateTime
import com.briverex.itime.util.ext.openDetail
import com.briverex.itime.util.ext.resetUuid
import com.briverex.itime.util.ext.setGone
import com.briverex.itime.util.ext.show
import com.briverex.itime.util.startAnimatedVector
import com.yalantis.ucrop.UCrop
import account.AccountManager
import event.BindEvent
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.Minutes
import app.moment.AlarmRepository
import app.moment.LabelRepository
import app.moment.MomentRepository
import app.moment.WidgetRepository
import store.ActivityStore
import theme.AppColors
import kotlin.random.Random

/**
 * Serves as its own click listener for the rows and buttons, as the picture dialog's callback and
 * as the source date picker's select listener, so onClick, onPickImage, onTemplateSelected and
 * onTimeSelect all arrive here.
 */
class AddActivity : BaseActivity(), View.OnClickListener, PickPictureDialog.PickCallback,
    OnTimeSelectListener {
    companion object {
        @JvmStatic
        @BindingAdapter(value = ["loadAddImage"])
        fun loadAddImage(view: ImageView, image: String) {
            // An empty image string skips loading, leaving the view's current drawable in place.
            if (!TextUtils.isEmpty(image)) {
                ImageLoader.with(view).load(image)
                    .transition(
                        DrawableTransitionOptions.withCrossFade()
                    )
                    .into(view)
            }
        }

        @JvmStatic
        @BindingAdapter(value = ["momentPeriodText"])
        fun setMomentPeriodText(view: TextView, period: Int) {
            val context = view.context
            val data = context.resources.getStringArray(R.array.period_cases_2)
            // Period codes map to period_cases_2 entries in the order the period menu in onClick
            // assigns them: -1 is index 0, -2 index 1, -3 index 2 and 0 index 4. Index 3 is the
            // custom-days entry, so any positive value is written as the number plus the day
            // string instead, e.g. 7 gives "7" followed by R.string.day.
            when (period) {
                -2 -> view.text = data[1]
                -3 -> view.text = data[2]
                -1 -> view.text = data[0]
                0 -> view.text = data[4]
                else -> view.text = java.lang.String.format(
                    "%d%s",
                    period,
                    context.getString(R.string.day)
                )
            }
        }
    }

    private lateinit var binding: ActivityAddBinding
    /**
     * Built on first use with this activity as owner and as PickCallback, so image picks reach
     * onPickImage and template picks reach onTemplateSelected.
     */
    private val pickPictureDialog: PickPictureDialog by lazy {
        PickPictureDialog(
            this,
            this
        )
    }
    /**
     * Built once, on the first tap of the date row, from the sourceSolarDate and lunar flag
     * (dateType == 1) the moment has at that time; its selections arrive in onTimeSelect.
     */
    private val sourceDatePicker: TimePickerView by lazy {
        DialogFactory.createDatePicker(
            this,
            moment.sourceSolarDate.toDateTimeAtStartOfDay().toCalendar(Locale.getDefault()),
            this,
            moment.dateType == 1
        )
    }
    /**
     * Seeded with the moment's start date, or today when none is set; picks go to
     * onStartDateSelected, which fills the start date a TIME_PROGRESS moment needs before it can
     * be saved.
     */
    private val startDatePicker: TimePickerView by lazy {
        DialogFactory.createDatePicker(
            this,
            moment.startDate?.toDateTimeAtStartOfDay()?.toCalendar(Locale.getDefault()) ?: LocalDate().toDateTimeAtStartOfDay()
                .toCalendar(Locale.getDefault()),
            { d, _ -> onStartDateSelected(d) },
            false,
            false
        )
    }
    /**
     * Lists the expired_actions entries and stores the tapped index as expiryAction; the same
     * array is indexed by expiryAction to label the row, so both uses depend on the same order.
     */
    private val expiredDialog: AlertDialog by lazy {
        AlertDialog.Builder(this@AddActivity)
            .setItems(
                R.array.expired_actions,
                DialogInterface.OnClickListener { dialog, which ->
                    onExpiredActionSelected(
                        dialog,
                        which
                    )
                })
            .create()
    }
    /**
     * Opened by a long press on the date row; its result sets solarDate, sourceSolarDate and
     * dateType together, and a solarDate change is what the property callback handles under
     * BR.solarDate.
     */
    private val dateDialog: DateTypeDialog by lazy {
        DateTypeDialog(this@AddActivity).setListener(object : DateTypeDialog.Listener {
            override fun onDateSelected(solarDate: LocalDate, dateType: Int) {
                moment.solarDate = solarDate
                moment.sourceSolarDate = solarDate
                moment.dateType = dateType
            }
        })
    }
    /**
     * Shown by the solarDate callback, which presets it with the moment's time or the current
     * time; picks go to onTimeSelected.
     */
    private val timePicker: TimePickerView by lazy {
        DialogFactory.createTimePicker(this@AddActivity) { d, _ -> onTimeSelected(d) }
    }
    /**
     * Custom reminder entry: the duration and text chosen in the dialog become a new Alarm held in
     * memory until save.
     */
    private val reminderDialog: ReminderDialog by lazy {
        ReminderDialog(this, object : ReminderDialog.OnReminderSetListener {
            override fun onReminderSet(duration: Duration, content: String) {
                binding.imgAlert.startAnimatedVector()
                setAlarm(Alarm(duration, content))
            }
        })
    }
    /**
     * Labels of the alert menu; setAlarm shows the last entry when no alarm is set, and
     * onAlertTypeSelected uses the first two as alarm content.
     */
    private val alertTypes by lazy {
        resources.getStringArray(R.array.alert_type)
    }
    /**
     * Alert menu: items go to onAlertTypeSelected, the negative button opens the guide URL and the
     * positive button only dismisses.
     */
    private val alarmSettingsDialog: AlertDialog by lazy {
        AlertDialog.Builder(this@AddActivity).setTitle(getString(R.string.alert_settings))
            .setItems(
                alertTypes
            ) { dialog, which -> onAlertTypeSelected(dialog, which) }
            .setNegativeButton(
                getString(R.string.user_guide)
            ) { dialog, which -> openAlertGuide(dialog, which) }
            .setPositiveButton(android.R.string.cancel, null)
            .create()
    }
    /**
     * Pending alert choice; it reaches the repository only on save, after every stored alarm of
     * the moment has been deleted.
     */
    private var alarm: Alarm? = null
    /**
     * Starts as a blank moment for the create flow and is replaced in onCreate when an id extra is
     * given; save may replace it again with the CountdownBuilder result.
     */
    private var moment: Moment = Moment()
    /**
     * Current label selection shown under the tag row; on save it is added to moment.labels, and
     * for edits the moment is first removed from its old labels.
     */
    private var labels: MutableList<Label> = mutableListOf<Label>()
    /**
     * The dialog is built once with a copy of the labels at first use. Later opens refresh its
     * list through setLabels in onClick.
     */
    val pickLabelDialog: PickLabelDialog by lazy {
        PickLabelDialog(
            this,
            labels.toMutableList(),
            object : PickLabelDialog.Listener {
                override fun onLabelsSelected(labels: List<Label>) {
                    // setLabels replaces the field before the loop below, so the analytics events
                    // are logged for the new selection.
                    setLabels(labels.toMutableList())
                    binding.imgLabel.startAnimatedVector()
                    this@AddActivity.labels.forEach {
                        AnalyticsTracker.logLabel(this@AddActivity, it)
                    }
                }
            }
        )
    }
    /**
     * One callback routes every observed moment property change; it is registered only at the end
     * of onCreate, so the type presets written there do not trigger it.
     */
    private val propertyCallback: Observable.OnPropertyChangedCallback =
        object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                when (propertyId) {
                    // Any expiry action other than index 0 hides the period row, and choosing
                    // index 0 shows it again; the row label is the matching expired_actions entry.
                    BR.expiryAction -> {
                        if (moment.expiryAction != 0) {
                            binding.rltPeriod.setGone()
                        } else {
                            binding.rltPeriod.show()
                        }
                        binding.tvExpired.text =
                            resources.getStringArray(R.array.expired_actions)[moment.expiryAction]
                        binding.imgExpired.startAnimatedVector()
                    }

                    BR.periodType -> {
                        refreshAutoDelete()
                    }

                    // After a new date, the time picker opens straight away, preset to the
                    // moment's time or, when it has none, the current hour and minute; the date
                    // change also re-evaluates whether auto-delete applies.
                    BR.solarDate -> {
                        binding.imgDate.startAnimatedVector()
                        val time = moment.time ?: LocalTime.now()

                        val calendar = Calendar.getInstance()
                        calendar[Calendar.HOUR_OF_DAY] = time.hourOfDay
                        updateDateText()
                        refreshAutoDelete()
                        calendar[Calendar.MINUTE] = time.minuteOfHour
                        timePicker.setDate(calendar)
                        timePicker.show()
                    }

                    // A time change moves the target date-time, so the auto-delete row and the
                    // date text are refreshed.
                    BR.time -> {
                        refreshAutoDelete()
                        updateDateText()
                    }
                }
            }
        }
    /**
     * Taken from the loaded moment or the "type" extra; save checks it for TIME_PROGRESS and
     * TIME_USAGE rather than reading moment.type.
     */
    private var momentType: MomentType = MomentType.COUNTDOWN
    /**
     * Destination of the crop step, pointed at a new file each time a picture is cropped.
     */
    private var pictureFile: File = File("")

    /**
     * Persisted flag deciding whether showAppServiceTip shows its dialog; it starts true and turns
     * false only through that dialog's negative button.
     */
    private var tipAppService: Boolean by Preference("ujaeNum1taht", true)

    /**
     * Applies the custom-days dialog: blank input leaves everything unchanged, 0 clears repeating
     * and shows the none label, and any other number becomes the period, e.g. "14" sets periodType
     * 14 and the row text to "14" plus the day string.
     */
    private fun applyPeriodDays(
        editCycleType: EditText,
        dialog: DialogInterface?,
        which: Int
    ) {
        val cycleType = editCycleType.text.toString()
        if (TextUtils.isEmpty(cycleType)) {
            return
        }
        val day = cycleType.toInt()
        if (day == 0) {
            moment.periodType = 0
            binding.tvPeriod.text = getString(R.string.none)
        } else {
            moment.periodType = day
            binding.tvPeriod.text = day.toString() + getString(R.string.day)
        }
        binding.imgPeriod.startAnimatedVector()
    }

    /**
     * Keeps the alarm in memory and mirrors it on the alert row: its content, or the last
     * alert_type entry when cleared.
     */
    private fun setAlarm(alarm: Alarm?) {
        this.alarm = alarm
        if (alarm == null) {
            binding.tvAlert.text = alertTypes.last()
        } else {
            binding.tvAlert.text = alarm.content
        }
    }

    /**
     * Shows the tag line as the selected_tags prefix followed by names joined by ", ", e.g. Work
     * and Home give the prefix plus "Work, Home"; an empty list hides the line. The list is stored
     * as given, not copied.
     */
    private fun setLabels(labels: MutableList<Label>) {
        if (labels.size > 0) {
            val txt = StringBuilder(getString(R.string.selected_tags))
            labels.forEachIndexed { index, element ->
                txt.append(element.name)
                if (index != labels.size - 1) {
                    txt.append(", ")
                }
            }
            binding.tvLabels.text = txt
            binding.tvLabels.visibility = View.VISIBLE
        } else {
            binding.tvLabels.visibility = View.GONE
        }
        this.labels = labels
    }

    /**
     * Returns the flag as it was when called. True means the dialog is now showing and both of its
     * buttons will run next, so the caller must not run it too. False means no dialog appeared and
     * the caller continues itself, as the alert row does.
     */
    private fun showAppServiceTip(next: () -> Unit): Boolean {
        if (tipAppService) {
            AlertDialog.Builder(this).setMessage(R.string.tip_app_service)
                .setNegativeButton(R.string.dont_show_again) { _, _ ->
                    tipAppService = false
                    next()
                }
                .setPositiveButton(R.string.confirm) { _, _ ->
                    next()
                }
                .show()
        }
        return tipAppService
    }

    private fun updateDateText() {
        binding.tvDate.text =
            moment.getDateText(true)
    }

    /**
     * Requests storage permission, then opens the system gallery in single-select mode and routes
     * the pick through UCrop before the result returns.
     */
    override fun onPickImage() {
        StoragePermissionHelper.requestStoragePermission({
            PictureSelector.create(this@AddActivity)
                .openSystemGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setCropEngine { fragment, srcUri, _, _, requestCode ->
                    pictureFile =
                        File(
                            getDir("pictures", MODE_PRIVATE),
                            "${System.currentTimeMillis()}.jpg"
                        )
                    // pictureFile was just pointed at a new file in the app-private pictures
                    // directory, named by the current milliseconds, so each crop writes a fresh
                    // output file.
                    val uCrop = UCrop.of(
                        srcUri,
                        Uri.fromFile(pictureFile)
                    )
                        .withOptions(ShareHelper.createCropOptions())
                    // Birthday pictures are cropped square and capped at 500 by 500; every other
                    // type gets a 2000 by 1250 frame, a 16:10 ratio.
                    if (moment.type == MomentType.BIRTHDAY) {
                        uCrop.withAspectRatio(1f, 1f)
                            .withMaxResultSize(500, 500)
                    } else {
                        uCrop.withAspectRatio(2000f, 1250f)
                            .withMaxResultSize(2000, 1250)
                    }
                    // Launching through the fragment with the given requestCode lets the selector
                    // receive the crop result and hand it to forSystemResult.
                    fragment.startActivityForResult(uCrop.getIntent(fragment.requireActivity()), requestCode)
                }
                .forSystemResult(object : OnResultCallbackListener<LocalMedia> {
                    // Each returned item's cropped path becomes the moment image; only the plain
                    // file path is stored here, and save turns it into a file URI.
                    override fun onResult(result: ArrayList<LocalMedia>) {
                        result.forEach {
                            it?.let {
                                moment.image = it.cutPath
                                binding.imgPicture.startAnimatedVector()
                            }
                        }
                    }

                    override fun onCancel() {}
                })
        })
    }

    /**
     * Seeds the dialog with the current solar date, or today when unset, and the current date
     * type; returning true consumes the long press, so the plain date picker does not open as
     * well.
     */
    private fun onDateLongClick(view: View): Boolean {
        dateDialog.setDate(moment.solarDate ?: LocalDate())
        dateDialog.setDateType(moment.dateType)
        dateDialog.show()
        return true
    }

    /**
     * Runs last in onCreate, after the moment is bound and the property callback registered.
     */
    override fun init() {
        binding.rltDate.setOnLongClickListener(View.OnLongClickListener { v -> onDateLongClick(v) })
        // A moment without an id is new, so the date row shows a hint about the long-press
        // calculator instead of a date.
        if (moment.id == null) {
            binding.tvDate.setText(R.string.long_press_use_date_calculator)
        } else {
            updateDateText()
        }
        binding.imgPicture.startAnimatedVector()

        setLabels(moment.labels)
        // Repeating moments never offer auto-delete.
        if (moment.periodType != 0) {
            binding.rltAutoDelete.setGone()
        }
    }

    /**
     * Receives picks from sourceDatePicker and turns the picked instant into a LocalDate in the
     * default time zone; a null date changes nothing. solarDate and sourceSolarDate both get the
     * same day.
     */
    override fun onTimeSelect(d: Date?, v: View?) {
        d?.let {
            val solarDate = org.joda.time.LocalDate(it.time)
            // dateType follows the picker's lunar flag, the same flag seeded from dateType == 1 when
            // the picker was built.
            moment.dateType = if (sourceDatePicker.isLunarCalendar) 1 else 0
            moment.sourceSolarDate = solarDate
            moment.solarDate = solarDate
        }
    }

    /**
     * A template chosen in the picture dialog is stored as its URL; save keeps it unchanged
     * because no local file exists at that path.
     */
    override fun onTemplateSelected(url: String) {
        pickPictureDialog.dismiss()
        moment.image = url
    }

    private fun openPremium(view: View) {
        startActivity(PremiumActivity::class.java)
    }

    /**
     * Dispatches by view id; only the save branch writes to storage.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.btn_save -> {
                // Checks run before any write: a time-progress moment needs a start date and every
                // moment needs a non-blank name, otherwise a toast is shown and nothing is saved.
                if (momentType == MomentType.TIME_PROGRESS && moment.startDate == null) {
                    showToast(getString(R.string.please_pick_start_time))
                    return
                }

                // The trim predicate it <= ' ' strips spaces and control characters from both
                // ends, so a name of only whitespace counts as empty.
                val name = binding.etName.text.toString().trim { it <= ' ' }
                if (name.isEmpty()) {
                    showToast(R.string.error_empty_title)
                    return
                }

                val imageFile = File(moment.image.orEmpty())
                var storeImageUrl = moment.image
                if (imageFile.exists()) {
                    val uri = Uri.fromFile(imageFile)
                    storeImageUrl = uri.toString()
                }

                if (moment.id == null) {
                    // Non-premium accounts may keep at most five active moments; a sixth new one
                    // is refused with an upgrade snackbar, while edits of existing moments are
                    // never limited.
                    if (!AccountManager.getInstance().isPremium() && MomentRepository.countActive() >= 5L) {
                        Snackbar.make(
                            findViewById<View>(android.R.id.content)!!,
                            R.string.premium_moments_limited, 3500
                        )
                            .setAction(
                                R.string.upgrade
                            ) { view -> openPremium(view) }
                            .show()
                        return
                    }

                    // The id is the current time in milliseconds; once set, later saves and init
                    // treat the moment as existing.
                    moment.id = DateTime().millis
                    // With no picture chosen, one of the store's default images is picked at
                    // random.
                    if (TextUtils.isEmpty(moment.image) || storeImageUrl == null) {
                        moment.image = ActivityStore.getInstance().getDefaultImages().random(Random)
                    } else {
                        moment.image = storeImageUrl
                    }
                    // The count is read before this moment is first put below, so the new moment
                    // goes last: with 3 active moments it gets position 3.
                    moment.position = MomentRepository.countActive().toInt()
                    moment.resetUuid()
                    moment.createAt = DateTime()
                    DBBox.momentBox.attach(moment)
                    AnalyticsTracker.logMomentCreated(this, moment)

                    // Only TIME_USAGE moments get a fixed countdown format, built from "m"; other
                    // types keep theirs.
                    when (momentType) {
                        MomentType.TIME_USAGE -> {
                            moment.countdownFormat = CountdownFormat.fromString("m")
                        }

                        else -> {
                        }
                    }

                    // For a new moment the source date starts equal to the chosen solar date.
                    moment.sourceSolarDate = moment.solarDate
                    // When automatic notification is enabled, the new moment is marked as already
                    // notified.
                    if (NotificationUtils.isAutoNotifyEnabled(this)) NotificationUtils.markAsNotified(moment)
                } else {
                    // Only a changed image resets imagePrimaryColor to -1; an unchanged image
                    // keeps its stored color.
                    if (moment.image != storeImageUrl) {
                        moment.image = storeImageUrl
                        moment.imagePrimaryColor = -1
                    }
                    AnalyticsTracker.logMomentUpdated(this, moment)

                    // remove moment for label
                    LabelRepository.getLabelsByMomentId(moment.id!!).forEach {
                        // The moment is first removed from every label that holds it, and the
                        // current selection is re-added below, so labels the user deselected drop
                        // it.
                        it.moments.removeById(moment.id!!)
                        DBBox.labelBox.attach(it)
                        DBBox.labelBox.put(it)
                    }
                }

                // Both branches meet here: timestamps and needUpdate are set, the current label
                // selection is added, and the moment is attached again before any rebuild.
                moment.updateAt = DateTime()
                moment.needUpdate = true
                moment.labels.addAll(labels)
                DBBox.momentBox.attach(moment)

                // 纪念日或重复类型，需要 CountdownBuilder 同步一次
                if (moment.isAnniversary || moment.periodType != 0) {
                    // The builder's result replaces the field, so everything below, including the
                    // alarm link, overlay and widgets, uses the rebuilt moment.
                    moment = CountdownBuilder(this)
                        .setMoment(moment)
                        .getMoment()
                }
                DBBox.momentBox.put(moment)

                // Old alarms are always deleted, so saving with no alert leaves none; a pending
                // alarm is linked to the moment before insertion.
                AlarmRepository.deleteByMomentId(moment.id!!)
                alarm?.let {
                    it.moment.target = moment
                    AlarmRepository.insert(it)
                }

                val overlap =
                    CountdownOverlap.getInstance()
                // If the overlay is currently showing this moment, it is redrawn with the saved
                // values.
                if (overlap.showingEventId == moment.id) {
                    CountdownOverlap.getInstance().showMoment(moment, true)
                }

                // The moment is appended to each widget's list; the switch row is hidden in
                // onResume when pushing is disabled.
                if (binding.switchPushWidget.isChecked) {
                    // Push it to all widgets
                    val widgets = WidgetRepository.getAllWidgets()
                    widgets.forEach {
                        it.moments.add(moment)
                        WidgetRepository.updateWidget(it)
                    }
                }
                AnalyticsTracker.logAlarm(this, alarm)
                // post to sync worker
                SyncScheduler(this).schedule()
                // finish runs before openDetail, so leaving the detail screen does not come back
                // to this form.
                RefreshWorker.enqueue(this)
                finish()
                moment.openDetail(this)
            }

            R.id.layout_alert -> {
                binding.imgAlert.startAnimatedVector()
                // showAppServiceTip returns true when its own dialog will open the menu, so the
                // menu is shown here only when no tip appeared.
                val isTipDialogNeeded =
                    showAppServiceTip { ->
                        alarmSettingsDialog.show()
                    }
                if (!isTipDialogNeeded) {
                    alarmSettingsDialog.show()
                }
            }

            R.id.layout_start_time -> {
                KeyboardUtils.hideSoftInput(this)
                startDatePicker.show()
            }

            R.id.mRippleImage -> {
                StoragePermissionHelper.requestStoragePermission({
                    pickPictureDialog.show()
                }, {}, true)
            }

            R.id.rlt_add_tag -> {
                // The pick dialog's list is reloaded from storage on every open; with no labels
                // stored yet, the user first creates one, and the pick dialog opens after it is
                // saved.
                if (LabelRepository.count() > 0) {
                    pickLabelDialog.setLabels(LabelRepository.getAll())
                    pickLabelDialog.show()
                } else {
                    EditLabelDialog(this).apply {
                        setListener(object : EditLabelDialog.Listener {
                            override fun onLabelSaved(label: Label) {
                                pickLabelDialog.show()
                            }
                        })
                    }.show()
                }
            }

            R.id.rlt_auto_delete -> expiredDialog.show()

            R.id.rlt_date -> {
                KeyboardUtils.hideSoftInput(this)
                sourceDatePicker.show()
            }

            // The menu uses period_cases while the moment does not repeat and period_cases_2
            // otherwise; in both, item 0 sets -1, item 1 sets -2, item 2 sets -3, item 3 asks for
            // a day count and item 4 sets 0.
            R.id.rlt_period -> {
                AlertDialog.Builder(this).setTitle(R.string.period2)
                    .setItems(
                        if (moment.periodType == 0) resources.getStringArray(R.array.period_cases) else resources.getStringArray(
                            R.array.period_cases_2
                        )
                    ) { _, which ->
                        when (which) {
                            0 -> moment.periodType = -1
                            1 -> moment.periodType = -2
                            2 -> moment.periodType = -3
                            // Custom entry: the typed number is applied only when OK is pressed,
                            // through applyPeriodDays.
                            3 -> {
                                val layout = layoutInflater.inflate(
                                    R.layout.dialog_input_cycle_type,
                                    null
                                )
                                val editCycleType =
                                    layout.findViewById<EditText>(R.id.input_cycle_type_txt_day)
                                AlertDialog.Builder(this@AddActivity)
                                    .setTitle(getString(R.string.period2))
                                    .setView(layout)
                                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                                        applyPeriodDays(
                                            editCycleType!!,
                                            dialog,
                                            which
                                        )
                                    }
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show()
                            }

                            4 -> moment.periodType = 0
                        }
                        // The icon animates as soon as an item is tapped, even for the custom
                        // entry before its number is entered.
                        binding.imgPeriod.startAnimatedVector()
                    }.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch(Dispatchers.IO) {
            ShareHelper
        }

        binding = ActivityAddBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // An id extra of -1, or no extra, means create; any other value loads that moment from the
        // box.
        val momentId = intent.getLongExtra("id", -1)
        if (momentId != -1L) {
            moment = DBBox.momentBox.get(momentId)

            // Disable edit for ics event.
            if (!moment.icsEventUID.isNullOrEmpty()) {
                // Moments from an ics subscription carry an event UID and are closed with a toast
                // before any listener is wired.
                ToastUtils.showShort(getString(R.string.toast_subscribe_event_cant_edit))
                finish()
                return
            }

            momentType = moment.type

        } else {
            // A new moment's type comes from the "type" extra, which must name a MomentType
            // constant; no extra means COUNTDOWN.
            val typeName = intent.getStringExtra("type")
            momentType = if (typeName == null) {
                MomentType.COUNTDOWN
            } else {
                MomentType.valueOf(typeName)
            }
            moment.type = momentType
        }
        binding.moment = moment
        // The stored alarm for this moment id seeds the alert row; when it is null, setAlarm shows
        // the last alert_type entry.
        val alarm = AlarmRepository.getByMomentId(moment.id)
        setAlarm(alarm)

        binding.rltDate.setOnClickListener(this)
        binding.mRippleImage.setOnClickListener(this)
        binding.rltPeriod.setOnClickListener(this)
        binding.rltAddTag.setOnClickListener(this)
        binding.rltAutoDelete.setOnClickListener(this)
        binding.btnBack.setOnClickListener(this)
        binding.btnSave.setOnClickListener(this)

        // Places the cursor after any existing name.
        binding.etName.setSelection(binding.etName.text.toString().length)

        onEventMainThread(BindEvent(40, AppColors.primaryColor))

        initSystemBar(this, 0)
        // Refreshed here with the loaded values and again after the type presets below, because
        // the property callback is not yet registered.
        refreshAutoDelete()
        // Each type fixes which rows are shown, and a null type is treated as COUNTDOWN; presets
        // written here fire no callback, so the later refreshAutoDelete picks them up.
        when (moment.type) {
            MomentType.COUNTDOWN, null -> {
                binding.rltPeriod.show()
                binding.rltAutoDelete.show()
                binding.layoutStartTime.setGone()
                binding.etName.hint = getString(R.string.hint_input_name, getString(R.string.countdown))
            }

            MomentType.TIME_PROGRESS -> {
                // Time-progress and count moments never repeat, so periodType is forced to 0 even
                // when the loaded moment had another value.
                moment.periodType = 0
                binding.rltPeriod.setGone()
                binding.rltAutoDelete.setGone()
                binding.layoutStartTime.show()
                binding.etName.hint = getString(R.string.hint_input_name, getString(R.string.time_progress))
                binding.imgDate.setImageResource(R.drawable.ic_calendar_end)
                binding.tvDateLabel.text = getString(R.string.end_date)
                if (moment.startDate != null) {
                    binding.tvStartDate.show()
                    binding.tvStartDate.text = moment.startDate.formatDateWithWeekday(true)
                }
            }

            MomentType.COUNT -> {
                moment.periodType = 0
                binding.rltPeriod.setGone()
                binding.rltAutoDelete.setGone()
                binding.layoutStartTime.setGone()
                binding.etName.hint = getString(R.string.hint_input_name, getString(R.string.counting))
            }

            MomentType.ANNIVERSARY -> {
                // Anniversaries and birthdays are preset to -3, the code the period menu's third
                // item sets, and their period row is hidden so it cannot be changed here.
                moment.periodType = -3
                binding.rltAutoDelete.setGone()
                binding.rltPeriod.setGone()
                binding.layoutStartTime.setGone()
                binding.etName.hint =
                    getString(R.string.hint_input_name, getString(R.string.memorial_day))
            }

            MomentType.BIRTHDAY -> {
                moment.periodType = -3
                binding.rltAutoDelete.setGone()
                binding.rltPeriod.setGone()
                binding.layoutStartTime.setGone()
                binding.etName.hint = getString(R.string.hint_input_name, getString(R.string.birthday))
            }

            MomentType.TIME_USAGE -> {
                // Time-usage moments start from today and hide the date row, so no date can be
                // picked.
                moment.sourceSolarDate = LocalDate.now()
                binding.rltAutoDelete.setGone()
                binding.layoutStartTime.setGone()
                binding.rltDate.setGone()
                binding.rltPeriod.setGone()
                binding.etName.hint = getString(R.string.hint_time_usage_example)
            }
        }
        // The expiry row label is the expired_actions entry at the expiryAction index.
        val expiredActions = resources.getStringArray(R.array.expired_actions)
        binding.tvExpired.text = expiredActions[moment.expiryAction]

        refreshAutoDelete()
        // Registered last so that the setup above neither opens the time picker nor animates
        // icons.
        moment.addOnPropertyChangedCallback(propertyCallback)
        init()
    }

    /**
     * The callback is removed from whichever moment the field holds when the activity ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        moment.removeOnPropertyChangedCallback(propertyCallback)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BindEvent) {
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so disabling widget pushing elsewhere hides the row on return;
        // nothing here shows it again once hidden.
        if (!WidgetRepository.isPushToWidgetEnabled()) {
            binding.layoutPushWidget.setGone()
        }
    }

    private fun refreshAutoDelete() {
        // The target date-time is compared with now, e.g. a one-off moment due tomorrow shows the
        // row and the same moment due yesterday hides it.
        val upcoming = moment.getTargetDateTime().isAfterNow
        // The auto-delete row is shown only when the target date is still ahead, the moment does
        // not repeat and it is not an anniversary.
        if (upcoming && moment.periodType == 0 && !moment.isAnniversary) {
            binding.rltAutoDelete.show()
        } else {
            binding.rltAutoDelete.setGone()
        }
    }

    private fun openAlertGuide(dialog: DialogInterface?, which: Int) {
        // Opens the guide URL from resources in whichever app handles ACTION_VIEW.
        val intent = Intent(android.content.Intent.ACTION_VIEW)
        val url = getString(R.string.url_alert_guide)
        val content = Uri.parse(url)
        intent.data = content
        startActivity(intent)
    }

    private fun onAlertTypeSelected(dialog: DialogInterface?, which: Int) {
        // Index 0 sets an alarm with zero duration and index 1 one with a 30-minute duration, both
        // labeled with their menu text; index 2 opens the custom reminder dialog, which sets its
        // own alarm; any later index clears the alert.
        when (which) {
            0 -> setAlarm(Alarm(Duration(0L), alertTypes[which]))
            1 -> setAlarm(
                Alarm(
                    Minutes.minutes(30).toStandardDuration(),
                    alertTypes[which]
                )
            )

            2 -> reminderDialog.show()

            else -> setAlarm(null)
        }
        binding.imgAlert.startAnimatedVector()
    }

    /**
     * A null date clears the time; otherwise only hour and minute are kept, read in the default
     * time zone, e.g. a pick at 08:45 stores LocalTime 08:45.
     */
    private fun onTimeSelected(date: Date?) {
        if (date == null) {
            moment.time = null
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = date

            val h = calendar[Calendar.HOUR_OF_DAY]
            val m = calendar[Calendar.MINUTE]
            moment.time = LocalTime(h, m)
        }
    }

    /**
     * The index maps straight to expired_actions, and the expiryAction change is what the property
     * callback handles to toggle the period row.
     */
    private fun onExpiredActionSelected(dialog: DialogInterface?, which: Int) {
        moment.expiryAction = which
    }

    /**
     * Stores the picked day as the start date and shows it with its weekday; this is what lets a
     * time-progress moment pass the save check.
     */
    private fun onStartDateSelected(date: Date?) {
        val solarDate = org.joda.time.LocalDate(date!!.time)
        moment.startDate = solarDate
        binding.tvStartDate.show()
        binding.tvStartDate.text = moment.startDate.formatDateWithWeekday(true)
    }
}
