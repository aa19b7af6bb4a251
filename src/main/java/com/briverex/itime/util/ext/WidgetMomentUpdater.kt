/*
 * Extension functions on Widget that size a home-screen widget, pick the Moment it shows, and draw
 * its background into a RemoteViews through Glide's AppWidgetTarget. updateWidgetSize writes width
 * and height onto the Widget, and updateWidgetBackground hands the Widget to WidgetSize.ofWidget
 * to size its bitmap. The background comes from one of three sources. A custom image is used
 * first, then a solid colour bitmap, and otherwise the image of the moment chosen by
 * pickDisplayMoment. loadBackground pushes an already built bitmap through the same target.
 */
package com.briverex.itime.util.ext

import android.appwidget.AppWidgetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews

import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.request.target.AppWidgetTarget
import com.bumptech.glide.signature.ObjectKey
import com.briverex.itime.R
import com.briverex.itime.bean.Moment
import com.briverex.itime.bean.Widget
import com.briverex.itime.bean.enumeration.WidgetType
import com.briverex.itime.ui.BackgroundBitmapBuilder
import com.briverex.itime.util.DisplayUtils
import com.briverex.itime.util.ImageLoader
import com.briverex.itime.util.GlideRequest
import com.briverex.itime.util.getImageOrDefault
import com.briverex.itime.util.transformation.WidgetBackgroundTransformation
import com.briverex.itime.widget.base.WidgetSize

import org.joda.time.DateTime
import org.joda.time.LocalDate

fun Widget.updateWidgetSize() {
    val appWidgetManager = AppWidgetManager.getInstance(Utils.getApp())
    // An id below 1 returns before any options are read, so width and height keep their old
    // values.
    if (this.id < 1) {
        return
    }
    val options = appWidgetManager.getAppWidgetOptions(this.id.toInt())
    val size = WidgetSize.ofBundle(options)
    // A reported side of 10 or less counts as unknown, so a cell width is estimated instead. For
    // example, a 1080px screen with 32dp equal to 96px gives (1080-96)/4 = 246 per cell, so a type
    // 4 cells wide and 2 high gets 984 by 492.
    if (size.width <= 10 || size.height <= 10) {
        // fallback: estimate the cell size from the screen width
        val widgetWidth = (DisplayUtils.screenWidth() - 32.dpToPx()) / 4
        this.width = widgetWidth * this.type.cellWidth
        this.height = widgetWidth * this.type.cellHeight
    } else {
        this.width = size.width
        this.height = size.height
    }
}

fun Widget.pickDisplayMoment(): Moment {
    val momentList = this.getEnabledMoments()
    momentList.sortByMode(1)
    if (momentList.isNotEmpty()) {
        val curIndex = this.currentMomentIndex
        // The stored index is used only while it lies inside the sorted list. With index 3 and
        // three moments, 3+1 > 3 holds, so the first moment is shown.
        return if (curIndex == null || curIndex +1 > momentList.size) {
            momentList[0]
        } else {
            momentList[curIndex]
        }
    } else if (this.moment.target != null) {
        return this.moment.target
    }
    // Nothing to show: count down to the next new year
    val now = DateTime.now()
    return Moment().apply {
        this.image =
            "https://cdn.example/default/1.jpg"
        this.name = now.year.toString()
        this.id = -1L
        this.solarDate = LocalDate(now.year + 1, 1, 1)
    }
}

fun Widget.updateWidgetBackground(
    views: RemoteViews,
    viewId: Int,
    minWidth: Int? = null,
    minHeight: Int? = null
) {
    val size = WidgetSize.ofWidget(this)
    // An explicit minimum is doubled before dp conversion, so a minHeight of 100 becomes 200dp.
    // Otherwise the widget size plus the extra background margin is used.
    val minH = minHeight?.let { (it * 2).dpToPx() } ?: (size.height + bgAdditionalHeight.dpToPx())
    val minW = minWidth?.let { (it * 2).dpToPx() } ?: (size.width + bgAdditionalWidth.dpToPx())
    val app = Utils.getApp()
    val appWidgetId = this.id.toInt()
    // From Android 12, these three types take their rounding from the system background radius.
    // bgCornerRadius is set to 0 on the Widget itself, so the transformations below draw square
    // corners and the value stays 0 afterwards.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val supportCorner = listOf(WidgetType.T2x2, WidgetType.T4x2, WidgetType.T4x3)
        if (supportCorner.contains(this.type)) {
            this.bgCornerRadius = 0
            views.setViewOutlinePreferredRadiusDimen(android.R.id.background, android.R.dimen.system_app_widget_background_radius)
        }
    }
    // A non-empty bgImage takes priority over bgColor. A null or fully transparent colour falls
    // through to the moment image.
    if (!this.bgImage.isNullOrEmpty()) {
        ImageLoader.with(app)
            .asBitmap()
            .load(this.bgImage)
            .override(minW, minH)
            .placeholder(R.drawable.default_picture)
            .error(R.drawable.default_picture)
            .transform(WidgetBackgroundTransformation(this.bgAlpha, this.blurRadius, this.bgCornerRadius.dpToPx()))
            .into(
                AppWidgetTarget(
                    app,
                    viewId,
                    views,
                    appWidgetId
                )
            )
    } else if (this.bgColor != null && this.bgColor != Color.TRANSPARENT) {
        // A null build result skips loading, and the view keeps whatever it showed before.
        val bitmap = BackgroundBitmapBuilder(minW, minH).apply {
            this.setColor(this@updateWidgetBackground.bgColor!!)
            this.setCornerRadius(this@updateWidgetBackground.bgCornerRadius.dpToPx())
            this.setAlpha(bgAlpha)
        }.build()
        if (bitmap != null) {
            // The signature key ties the cache entry to the id, colour, alpha and corner radius. A
            // change to any of them loads a fresh entry instead of a cached bitmap with the old
            // look.
            val bitmapKey = "widget-$appWidgetId-${this.bgColor}-$bgAlpha-$bgCornerRadius"
            ImageLoader.with(app)
                .asBitmap()
                .load(bitmap)
                .signature(ObjectKey(bitmapKey))
                .into(
                    AppWidgetTarget(
                        app,
                        viewId,
                        views,
                        appWidgetId
                    )
                )
        }
    } else {
        var request: GlideRequest<Bitmap> = ImageLoader.with(app)
            .asBitmap()
            .load(this.pickDisplayMoment().getImageOrDefault(app))
        // The size override is applied only below Android 12. Newer versions load at the
        // transformation's screen-sized bounds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            request = request.override(minW, minH)
        }
        request
            .placeholder(R.drawable.default_picture)
            .error(R.drawable.default_picture)
            .transform(
                WidgetBackgroundTransformation(
                    this.bgAlpha,
                    this.blurRadius,
                    cornerRadius = this.bgCornerRadius.dpToPx(),
                    ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenHeight()
                )
            )
            .into(
                AppWidgetTarget(
                    app,
                    viewId,
                    views,
                    appWidgetId
                )
            )
    }
}

fun Widget.loadBackground(bitmap: Bitmap?, views: RemoteViews, viewId: Int) {
    val app = Utils.getApp()
    // A null bitmap leaves the view unchanged.
    if (bitmap != null) {
        ImageLoader.with(app)
            .asBitmap()
            .load(bitmap)
            .into(
                AppWidgetTarget(
                    app,
                    viewId,
                    views,
                    this.id.toInt()
                )
            )
    }
}
