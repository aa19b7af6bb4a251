/*
 * Runs the settings screen for one home-screen widget. It reads the widget id from the launching
 * intent, then loads or creates a stored Widget. The user can then change its layout, background,
 * text color and slider values while a preview bitmap is redrawn. Subclasses supply the widget
 * type and the layout holders. The chosen holder's config feeds both the data-binding layout and
 * the view model. Changes to the Widget's observable properties flow through one callback into
 * updateWidgetPreview, and initWidget must run before anything else because nearly every member
 * dereferences widget with !!.
 */
package com.briverex.itime.widget.base

import android.annotation.SuppressLint
import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.briverex.itime.R
import com.briverex.itime.activity.BaseActivity
import com.briverex.itime.activity.WidgetPickAssetActivity
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.databinding.ActivityWidgetSettingsBinding
import com.briverex.itime.db.repository.ImageSwatchRepository
import com.briverex.itime.service.RealTimeService
import com.briverex.itime.ui.SliderSettingsView
import com.briverex.itime.util.AnalyticsTracker
import com.briverex.itime.util.DeviceInfoExporter
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.SystemLabelHelper
import com.briverex.itime.util.ext.dpToPx
import com.briverex.itime.util.ext.setGone
import com.briverex.itime.util.ext.show
import com.briverex.itime.util.ext.updateWidgetSize
import com.briverex.itime.widget.WidgetTools
import app.moment.LabelRepository
import app.moment.MomentRepository
import app.moment.WidgetRepository
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The activity is itself the click listener for cancel, save, copy and the three text-color views,
 * and the listener for all six sliders, so onClick and onSliderValueChanged dispatch by comparing
 * the sender with binding views.
 */
abstract class WidgetConfigActivity : BaseActivity(),View.OnClickListener,
    SliderSettingsView.ValueChangedListener {
    /**
     * Read from the intent in initWidget. A missing extra yields 0, which equals
     * AppWidgetManager.INVALID_APPWIDGET_ID and ends the screen.
     */
    internal var widgetId:Int = 0
    /**
     * Set only by the save button, so onDestroy reports analytics only for saved changes, not for
     * cancel or back.
     */
    internal var widgetChanged = false
    protected lateinit var binding :ActivityWidgetSettingsBinding
    /**
     * Assigned in setWidgetHolder, first during initData, and read later by onCreate's label setup
     * and by onDestroy.
     */
    private lateinit var currentWidgetHolder : BaseWidgetHolder
    /**
     * isUpdating marks a preview render in progress, and hasDelayTask records that another render
     * was asked for meanwhile.
     */
    internal var isUpdating = false
    internal var hasDelayTask = false
    /**
     * Null until initWidget loads or creates it.
     */
    internal var widget: Widget?=null
    /**
     * Filled once in onCreate from buildSupportWidgets. It must hold at least one holder because
     * lookups fall back to index 0 and the style result is reduced modulo its size.
     */
    private val supportWidgets = ArrayList<BaseWidgetHolder>()
    private val vm: WidgetConfigModel by viewModels()
    /**
     * Computed on first access, in the background button handler, and cached from then on.
     */
    private val widgetSize by lazy { WidgetSize.ofWidget(widget!!) }
    /**
     * Starts listening at the end of onCreate.
     */
    internal val appWidgetHost by lazy { AppWidgetHost(applicationContext,817) }
    /**
     * The returned index is reduced modulo the holder count, e.g. index 5 with 3 holders selects
     * holder 2. A result without the extra selects holder 0.
     */
    private val  widgetStyleLauncher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { data ->
                val index = data.getIntExtra(WidgetStyleActivity.EXTRA_CONFIG_INDEX,0)
                index.apply {
                    setWidgetHolder(supportWidgets[this % supportWidgets.size])
                }
            }
        }
    }

    /**
     * The result carries either a color, where Int.MAX_VALUE means absent, or an image url.
     * Setting one clears the other, so updateBackground draws just one of them.
     */
    private val backgroundSettingsLauncher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { data->
                val color = data.getIntExtra("color",Int.MAX_VALUE)
                if(color!=Int.MAX_VALUE){
                    widget!!.bgImage = null
                    widget!!.bgColor = color
                    binding.widget = widget
                    updateBackground()
                }else{
                    // A result without a color is expected to carry a url, as the !! demands.
                    val url = data.getStringExtra("url")!!
                    widget!!.bgColor = 0
                    widget!!.bgImage = url
                    updateBackground()
                }
            }
        }
    }

    /**
     * Matches a holder by layout style. An unknown style such as -1 falls back to the first
     * holder.
     */
    private fun getBaseWidgetByLayoutStyle(style:Int): BaseWidgetHolder {
        return supportWidgets.find { it.config.layoutStyle == style}?: supportWidgets[0]
    }

    /**
     * The platform expects the widget id in EXTRA_APPWIDGET_ID in the result of a widget
     * configuration activity, for both OK and CANCELED.
     */
    private fun getResultValue(appWidId:Int): Intent {
        val intent = Intent()
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidId)
        return intent
    }

    private fun initData(){

        // The binding and the view model get the widget before setWidgetHolder, which writes the
        // layout style and moments into that same object.
        binding.widget = widget
        vm.setWidget(widget!!)

        setWidgetHolder(getBaseWidgetByLayoutStyle(widget!!.layoutStyle))
        updateBackground()
        updateSelectedMomentStr()
        // The slider shows a percentage of the 0..255 alpha, e.g. bgAlpha 128 gives 128/255*100 =
        // 50.19, truncated to 50.
        binding.sliderBgAlpha.setNewValue((widget!!.bgAlpha/255f*100).toInt())

        // Compose content inside the data-binding layout draws the moment settings from the shared
        // view model.
        binding.composeView.setContent {
            MomentWidgetConfigUI(vm)
        }

        updateWidgetPreview()
        // update background
        updateBackground()
        measureBottomSheetTopPadding()
    }

    @SuppressLint("MissingPermission")
    private fun loadWallpaper() {
        ImageLoader.with(binding.ivWallpaper).load(R.drawable.widget_wallpaper).into(binding.ivWallpaper)
    }

    /**
     * The preview height is the widget height plus 100dp, capped at half the screen. At density 2
     * with a 300px widget this gives 200+300 = 500px, and on a 900px screen the cap of 450 wins.
     * The sheet peeks 32dp above that height.
     */
    private fun measureBottomSheetTopPadding() {
        var realBottomSheetHeight =
            dpToPx(100) + WidgetSize.ofWidget(widget!!).height
        val maxBottomHeight = ScreenUtils.getScreenHeight() / 2
        if (realBottomSheetHeight > maxBottomHeight) {
            realBottomSheetHeight = maxBottomHeight
        }
        val lp = binding.previewArea.layoutParams
        lp.height = realBottomSheetHeight
        binding.previewArea.layoutParams = lp

        val behavior = BottomSheetBehavior.from(binding.bottomSheet)
        // With fitToContents off, the half-expanded state that toggleBottomSheet switches to is
        // available. Hiding and dragging are off, so only taps move the sheet.
        behavior.isFitToContents = false
        behavior.peekHeight = realBottomSheetHeight + dpToPx(32)
        behavior.isHideable = false
        behavior.isDraggable = false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // toggle the bottom sheet on tap
        binding.previewArea.setOnClickListener { toggleBottomSheet(behavior) }
        binding.ivWallpaper.setOnClickListener { toggleBottomSheet(behavior) }
        binding.sheetToggle.setOnClickListener { toggleBottomSheet(behavior) }
    }

    private fun setWidgetHolder(holder: BaseWidgetHolder){
        val config = holder.config
        binding.ivLayoutPreview.setImageResource(config.previewImage)
        binding.config = config
        currentWidgetHolder = holder
        widget!!.layoutStyle = config.layoutStyle
        // Holders tied to a moment type keep only moments of that type. If none remain, the first
        // enabled active moment of that type is added; if there is none, the list stays empty.
        if(null!=config.momentType){
            val typedMoments = widget!!.getMoments().filter { it.type == config.momentType }.toMutableList()
            if(typedMoments.isEmpty()){
                val moment = MomentRepository.findActiveByType(config.momentType!!).firstOrNull { it.isEnabled }
                if(null!=moment)typedMoments.add(moment)

            }
            widget!!.setNewMoments(typedMoments)
            vm.updateSelectedMomentStr(typedMoments)
        }
        // Pushes the holder's config to the view model.
        vm.updateConfig(config)
    }

    private fun toggleBottomSheet(behavior: BottomSheetBehavior<NestedScrollView>) {
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun updateBackground() {
        // An image takes precedence over a color, and a color of 0 counts as unset. If neither is
        // set, the previous drawable stays. The image is loaded at 100x100.
        if (null != widget!!.bgImage && widget!!.bgImage!!.isNotEmpty()) {
            Glide.with(Utils.getApp())
                .load(widget!!.bgImage)
                .override(100, 100)
                .into(binding.layoutBackground.ivBackground)
        } else if (null != widget!!.bgColor && widget!!.bgColor != 0) {
            binding.layoutBackground.ivBackground.setImageDrawable(ColorDrawable(widget!!.bgColor!!))
        }
        updateImageSwatch()
    }

    private fun updateImageSwatch(){
        // A stored swatch for the image is used directly. Otherwise one is computed
        // asynchronously. With no image the swatch is cleared.
        if(null!=widget!!.bgImage && widget!!.bgImage!!.isNotEmpty()){
            val imgSwatch = ImageSwatchRepository.find(widget!!.bgImage!!)
            if (null == imgSwatch) {
                lifecycleScope.launch {
                    // repeatOnLifecycle reruns the block each time the activity returns to
                    // STARTED, so the swatch is computed again after every restart.
                    repeatOnLifecycle(Lifecycle.State.STARTED) {
                        val result = ShareHelper.getImageSwatch(this@WidgetConfigActivity, ImageLoader.with(this@WidgetConfigActivity).load(widget!!.bgImage))
                        // show the swatch of the background image
                        binding.layoutBackground.setImageSwatch(result)
                        if (null != result) {
                            LogUtils.i("isDartImage :${result.isDark}")
                            // The preview is redrawn once a swatch exists, because the preview's
                            // appearance may depend on it.
                            updateWidgetPreview()
                        }
                    }
                }
            } else {
                binding.layoutBackground.setImageSwatch(imgSwatch)
            }
        }else{
            binding.layoutBackground.setImageSwatch(null)
        }
    }

    private fun updateSelectedMomentStr() {
        val moments = widget!!.getMoments()
        var selectedMomentsStr = ""
        // One moment shows its name, several show a count string, and none leaves an empty string.
        if(null!= moments && moments.isNotEmpty()){
            if (moments.size == 1) {
                selectedMomentsStr = widget!!.getMoments()[0].name
            } else if (widget!!.getMoments().size > 1) {
                selectedMomentsStr =
                    Utils.getApp().getString(R.string.moment_count, moments!!.size)
            }
        }

        vm.updateSelectedMomentStr(selectedMomentsStr)
    }

    internal fun updateWidgetPreview() {
        // Requests made during a render only set hasDelayTask, and the finished render issues one
        // follow-up call, so any number of requests during one render collapse into a single extra
        // render.
        if (isUpdating) {
            hasDelayTask = true
            return
        }
        lifecycleScope.launch {
            // The block also reruns whenever the activity is started again, which rebuilds the
            // preview after returning from a picker.
            repeatOnLifecycle(Lifecycle.State.STARTED){
                val context =  Utils.getApp()
                val glideReq = ImageLoader.with(context)
                val momentUpdater = WidgetUpdater(
                    context,
                    glideReq,
                    setOfNotNull(widget!!.labelId),
                )

                // Create a config for update purpose.
                val config = UniversalWidgetConfig(
                    useMonet = widget!!.bgImage?.isNotEmpty() == true || widget!!.useMonetBackground,
                    fontSize = widget!!.fontSize,
                    cornerRadius = widget!!.bgCornerRadius,
                    horizontalPaddingDp = widget!!.horizontalPadding,
                    verticalPaddingDp = widget!!.verticalPadding,
                    bgColor = widget!!.bgColor,
                    textColor = widget!!.textColor,
                    bgImage = widget!!.bgImage,
                    useMask = widget!!.useBgMask,
                    bgAlpha = widget!!.bgAlpha,
                    screenWidth = widget!!.width,
                    screenHeight = widget!!.height,
                    additionalWidth = widget!!.bgAdditionalWidth,
                    additionalHeight = widget!!.bgAdditionalHeight,
                    blurredRadius = widget!!.blurRadius,
                    widgetMoments = widget!!.getMoments(),
                    layoutStyle = widget!!.layoutStyle,
                    widgetStyle = widget!!.style,
                    widgetId = widget!!.id,
                    selectedDateMode = widget!!.selectedDateMode,
                )

                // Only the getPreview call is guarded. Building the config above it does not count
                // as updating.
                isUpdating = true
                // A null preview leaves the previously shown bitmap in place.
                val preview = momentUpdater.getPreview(config) as Bitmap?

                if (null != preview) {
                    binding.ivWidgetPreview.setImageBitmap(preview)
                }
                isUpdating = false
                if (hasDelayTask) {
                    hasDelayTask = false
                    updateWidgetPreview()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initWidget returns true only for an invalid id, after the activity has already called
        // finish, so all view setup is skipped.
        if(initWidget(intent)){
            return
        }
        // Holders must be present before initData, because setWidgetHolder looks them up there.
        supportWidgets.addAll(buildSupportWidgets())
        binding = DataBindingUtil.setContentView(this,R.layout.activity_widget_settings)
        initData()
        loadWallpaper()

        // The style picker appears only when there is more than one layout to choose from.
        if (supportWidgets.size < 2) {
            binding.viewStyle.setGone()
        } else {
            binding.viewStyle.show()
            binding.viewStyle.setOnClickListener {
                val intent =  Intent(this@WidgetConfigActivity, WidgetStyleActivity::class.java)
                intent.putExtra(WidgetStyleActivity.EXTRA_TYPE, widgetType.name)
                widgetStyleLauncher.launch(intent)
            }
        }
        binding.sliderFontSize.setValueChangedListener(this@WidgetConfigActivity)
        binding.sliderCornerRadius.setValueChangedListener(this@WidgetConfigActivity)
        binding.sliderAdditionalHeight.setValueChangedListener(this@WidgetConfigActivity)
        binding.sliderAdditionalWidth.setValueChangedListener(this@WidgetConfigActivity)
        binding.sliderBlurRadius.setValueChangedListener(this@WidgetConfigActivity)
        binding.sliderBgAlpha.setValueChangedListener(this@WidgetConfigActivity)
        binding.layoutBackground.btnBackground.setOnClickListener {
            // The picker gets the widget size enlarged by the extra width and height, e.g.
            // 400x200px with 10dp extra each at density 2 becomes 420x220px.
            val widgetSize = WidgetSize(
                widgetSize.width + dpToPx(widget!!.bgAdditionalWidth)
                ,widgetSize.height + dpToPx(widget!!.bgAdditionalHeight))
            LogUtils.d(this@WidgetConfigActivity.widgetSize)
            LogUtils.d(widgetSize)
            // The picker is told which background kinds the current config supports. vm.config
            // must hold a value, as the !! requires.
            val intent = WidgetPickAssetActivity.createIntent(this@WidgetConfigActivity,vm.config.value!!.isSupportBackgroundColor,vm.config.value!!.isSupportBackgroundImage,widgetSize)
            backgroundSettingsLauncher.launch(intent)
        }

        // A long press shows the widget's reported min and max sizes in pixels. Returning false
        // leaves the event unconsumed.
        binding.viewStyle.setOnLongClickListener {
            val appWidgetManager = AppWidgetManager.getInstance(this)
            val options = appWidgetManager.getAppWidgetOptions(widget!!.id!!.toInt())
            val minWidth = dpToPx(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 1))
            val maxWidth = dpToPx(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 1))
            val minHeight = dpToPx(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 1))
            val maxHeight = dpToPx(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 1))
            ToastUtils.showLong("min:($minWidth,$minHeight),max:($maxWidth,$maxHeight))")
            return@setOnLongClickListener false
        }

        binding.btnCancel.setOnClickListener(this@WidgetConfigActivity)
        binding.btnSave.setOnClickListener(this@WidgetConfigActivity)

        // Labels load only for configs that use them. A positive id with no stored label falls
        // back to the all label. Label ids later chosen in the view model are written back to the
        // widget.
        if(currentWidgetHolder.config.label){
            if(widget!!.labelId==null){ //sys all label
                vm.updateLabel(SystemLabelHelper.getAllLabel())
            }else if(widget!!.labelId!!<1){ //sys custom label
                vm.updateLabel(SystemLabelHelper.findLabelById(widget!!.labelId!!)!!)
            }else{
                vm.updateLabel(LabelRepository.findById(widget!!.labelId!!)?: SystemLabelHelper.getAllLabel())
            }
            vm.labelId.observe(this@WidgetConfigActivity) { labelId ->
                widget!!.labelId = labelId
            }
        }
        // Registered after initData, so the writes made during setup do not trigger it, and
        // initData renders the preview itself. Every property change redraws, and moment changes
        // also refresh the summary text.
        widget!!.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // property id of the selected moments
                if(propertyId == Widget.BR_MOMENTS){
                    updateSelectedMomentStr()
                }
                updateWidgetPreview()
            }
        })
        // These three color views are handled in onClick, which takes each one's background tint
        // as the text color.
        binding.layoutBackground.textColorSecond.setOnClickListener(this)
        binding.layoutBackground.textColorFirst.setOnClickListener(this)
        binding.layoutBackground.textColorThird.setOnClickListener(this)
        binding.btnCopyInfo.setOnClickListener(this)

        appWidgetHost.startListening()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Analytics runs only after a save.
        if(widgetChanged) {
            AnalyticsTracker.track(this, widget!!, currentWidgetHolder)
        }
    }

    /**
     * Lookup order: a stored widget with this id. Otherwise, for the configure action, a new
     * widget is created with the subclass type, an optional layout style from the intent and
     * onInitWidget, then saved and pushed to the home screen. Otherwise a fallback widget is saved
     * without the configured mark.
     */
    fun initWidget(intent: Intent) :Boolean{
        widgetId =  intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,0)?:0
        val layoutStyle =  intent.extras?.getInt("layoutStyle",-1)?:-1
        LogUtils.d("WidgetId $widgetId,layoutStyle:$layoutStyle")
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            ToastUtils.showShort("Invalid id")
            setResult(RESULT_CANCELED, getResultValue(widgetId))
            finish()
            return true
        }

        if (WidgetRepository.existsById(widgetId)) {
            widget = WidgetRepository.findById(widgetId)!!
        } else {
            LogUtils.dTag("widget","intent: ${intent.action}")
            if(this.isFirstConfig){
                if(widget==null || !widget!!.isConfigured){
                    widget = Widget()
                    widget!!.apply {
                        this.id = widgetId.toLong()
                        this.type =  widgetType
                        // The default of -1 means the intent named no layout style, so the widget
                        // keeps the style set by its constructor or onInitWidget.
                        if (layoutStyle > -1) {
                            this.layoutStyle = layoutStyle
                            ToastUtils.showShort(R.string.widget_placed)
                        }
                        onInitWidget(this)
                        this.isConfigured = true
                        WidgetRepository.save(this)
                        WidgetTools.updateWidget(this@WidgetConfigActivity, this.id!!.toInt())
                    }
                }
            }
        }
        if(null==widget){// fallback when no widget was loaded or created
            widget = Widget()
            widget!!.apply {
                this.id = widgetId.toLong()
                this.type = widgetType
                onInitWidget(this)
                WidgetRepository.save(this)
            }
        }
        // Also catches stored widgets saved before being configured, such as the fallback above,
        // by initializing them once and marking them configured.
        if(!widget!!.isConfigured ){
            onInitWidget(widget!!)
            widget!!.isConfigured = true
            WidgetRepository.save(widget!!)
        }
        return false
    }

    val isFirstConfig:Boolean
        get() = intent.action == AppWidgetManager.ACTION_APPWIDGET_CONFIGURE

    /**
     * Called whenever a widget is set up for the first time, before it is saved. Overrides can set
     * defaults, and the base only refreshes the stored size.
     */
    open fun onInitWidget(widget: Widget) {
        widget.updateWidgetSize()
        LogUtils.i("onInitWidget:$widget; type:$widgetType")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes before recreate, so the recreated activity reads the new widget id in
        // initWidget.
        setIntent(intent)
        recreate()
    }
    abstract fun buildSupportWidgets(): List<BaseWidgetHolder>

    /**
     * Only delegates to super, since results from the pickers arrive through the registered
     * launchers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {

        if(v==binding.layoutBackground.textColorSecond||v==binding.layoutBackground.textColorFirst||v == binding.layoutBackground.textColorThird){
            // The text color comes from the tapped view's tint. A view without a tint list sets
            // null.
            widget!!.textColor = v?.backgroundTintList?.defaultColor
        }else if(v==binding.btnCancel){
            setResult(RESULT_CANCELED, getResultValue(widgetId))
            finish()
        }else if(v==binding.btnSave){
            // The widget is marked configured and the flag set before saving. The home-screen
            // widget is then updated and the id returned with RESULT_OK.
            widget!!.isConfigured = true
            widgetChanged = true
            WidgetRepository.save(widget!!)
            val wid = widget!!.id!!.toInt()
            WidgetTools.updateWidget(this@WidgetConfigActivity, wid)
            setResult(RESULT_OK, getResultValue(wid))
            LogUtils.dTag("widget","save widget:"+widget!!.id)
            finish()
        }else if(v==binding.btnCopyInfo){
            // Copies the device's core info plus the widget's string form to the clipboard and
            // shows the same text in a toast.
            val baseInfo = DeviceInfoExporter.collectDeviceInfo(this)
            val info = buildString{
                append(baseInfo.coreInfo)
                append('\n')
                append(widget)
                append('\n')
            }
            ClipboardUtils.copyText(info)
            ToastUtils.showLong("已复制："+info)
        }
    }

    /**
     * Each slider writes its value straight into the matching widget field. The alpha slider is
     * the exception and converts its percentage to 0..255.
     */
    override fun onSliderValueChanged(
        slider: SliderSettingsView,
        value: Int
    ) {
        if(slider == binding.sliderFontSize) {
            widget!!.fontSize = value
        }else if(slider == binding.sliderCornerRadius) {
            widget!!.bgCornerRadius = value
        }else if(slider == binding.sliderAdditionalHeight) {
            widget!!.bgAdditionalHeight = value
        }else if(slider == binding.sliderAdditionalWidth) {
            widget!!.bgAdditionalWidth = value
            LogUtils.d(widget!!.bgAdditionalWidth)
        }else if(slider == binding.sliderBlurRadius) {
            widget!!.blurRadius = value
        }else if(slider == binding.sliderBgAlpha) {
            // For example 50 gives 127.5, which roundToInt turns into 128.
            widget!!.bgAlpha = (value / 100f * 255).roundToInt()
        }

    }

    override fun onStop() {
        super.onStop()
       // Runs on every stop, including when a picker activity covers this screen, not only when
       // the screen is closed.
       RealTimeService.update(this)
    }

    /**
     * Assigned to newly created widgets and passed to the style picker to choose which layouts it
     * offers.
     */
    abstract val widgetType: WidgetType

}
