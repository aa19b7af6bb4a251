/*
 * Kotlin extension helpers for numbers, Gson, Moment images, dates, drawables, labels and launcher
 * shortcuts. Image paths fall back to a bundled default picture. Dates are formatted with
 * Joda-Time patterns, using LocaleUtil's locale for the localized parts. Drawables are rendered
 * into new bitmaps unless a bitmap already exists. updateShortcut removes a moment's dynamic
 * shortcut, then loads its image asynchronously and leaves ShortcutTarget to act once the bitmap
 * arrives.
 */
package com.briverex.itime.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.ImageView
import com.google.gson.Gson
import com.briverex.itime.R
import com.briverex.itime.api.result.WebLabel
import com.briverex.itime.bean.Label
import com.briverex.itime.bean.Moment
import com.briverex.itime.service.worker.sync.toWebMoment
import com.briverex.itime.util.target.ShortcutTarget
import com.briverex.itime.util.transformation.CircleTransformation
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import kotlin.math.abs

inline fun Int.absoluteInt(): Int {
    // abs of Int.MIN_VALUE stays negative, because the positive value does not fit in an Int.
    return abs(this)
}

inline fun Long.absoluteLong(): Long {
    return abs(this)
}

inline fun <reified T> Gson.fromJsonAny(json: String): T {
    // Only the reified raw class is passed, so generic type arguments such as the element type of
    // a List are erased.
    return fromJson(json, T::class.java)
}

fun Int.dpToPixels(): Int {
    return DisplayUtils.dpToPx(this.toFloat())
}

fun Moment.getPicturePath(context: Context): String {
    // A null or empty background path falls through to the moment's image and then to the default
    // picture.
    if (bgPicturePath.isNullOrEmpty()) {
        return getImageOrDefault(context)
    }
    return bgPicturePath
}

fun Moment.getImageOrDefault(context: Context): String {
    // The default path is resolved on every call, even when the moment's own image is returned.
    val imagePath = ResourceUriUtils.getDrawableForLocalUri(context.resources, R.drawable.default_picture)
    if (image.isNullOrEmpty()) {
        return imagePath
    }
    // Images hosted on this one matched host are swapped for the default picture and are not
    // loaded.
    if (image.contains("file.bmob.cn")) {
        return imagePath
    }
    return image
}

@SuppressLint("MissingPermission")
fun Vibrator.vibrateShort() {
    // Produces one 100 ms pulse at the device's default strength.
    this.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
}

fun DateTime.isTimeZero(): Boolean {
    // True only at exact midnight, down to the millisecond, in this DateTime's own zone.
    return this.hourOfDay == 0 && this.minuteOfHour == 0 && this.secondOfMinute == 0
            && this.millisOfSecond == 0
}

// True when the date part equals today's date.
fun DateTime.isToday(): Boolean {
    // LocalDate() uses the default zone while toLocalDate uses this DateTime's zone, so near
    // midnight the two can disagree when the zones differ.
    return toLocalDate() == LocalDate()
}

fun DateTime.formatDateTime(pattern: String = "yyyy-MM-dd"): String {
    return DateTimeFormat.forPattern(pattern).print(this)
}

fun DateTime.formatTime(): String {
    return DateTimeFormat.forPattern("HH:mm").print(this)
}

fun DateTime.formatDateWithTime(isTime: Boolean = false): String {
    val sb = StringBuilder()
    // longDate is a localized style, so word order and month names follow
    // LocaleUtil.currentLocale, while the optional time is always 24-hour HH:mm.
    sb.append(DateTimeFormat.longDate().withLocale(LocaleUtil.currentLocale).print(this))
    if (isTime) {
        sb.append(" ")
        sb.append(formatTime())
    }
    return sb.toString()
}

fun DateTime.formatTimeSeconds(): String {
    return DateTimeFormat.forPattern("HH:mm:ss").print(this)
}

fun DateTime.formatWeekday(): String {
    // The pattern "E" prints the short weekday name in the current locale.
    return DateTimeFormat.forPattern("E").withLocale(LocaleUtil.currentLocale).print(this)
}

fun Drawable.drawableToBitmap(): Bitmap {
    // Adaptive icons are always drawn onto a new bitmap at their intrinsic size.
    if (this is AdaptiveIconDrawable) {
        val bitmap = Bitmap.createBitmap(this.intrinsicWidth, this.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        this.setBounds(0, 0, canvas.width, canvas.height)
        this.draw(canvas)
        return bitmap
    }
    val drawable = this as? BitmapDrawable
    // An existing bitmap is returned directly, so the caller shares it with the drawable.
    if (drawable?.bitmap != null) {
        return drawable.bitmap
    }
    val bitmap: Bitmap =
        if (this.intrinsicWidth <= 0 || this.intrinsicHeight <= 0)
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        else
            Bitmap.createBitmap(this.intrinsicWidth, this.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // setBounds changes the drawable's own bounds, and they stay set after the call.
    this.setBounds(0, 0, canvas.width, canvas.height)
    this.draw(canvas)
    return bitmap
}

fun String.parseStartOfDay(): DateTime {
    // Joda throws IllegalArgumentException for text that does not match yyyy-MM-dd, and the start
    // of day is computed in the default zone.
    return DateTimeFormat.forPattern("yyyy-MM-dd").parseLocalDate(this).toDateTimeAtStartOfDay()
}

fun Int.toDpString(): String {
    return "${this}dp"
}

fun ImageView.startAnimatedVector() {
    val drawable = this.drawable
    if (drawable is AnimatedVectorDrawable) {
        // The check keeps a running animation from being restarted partway through.
        if (!drawable.isRunning) {
            drawable.start()
        }
    }
}

@Suppress("DEPRECATION")
fun List<Label>.toWebLabels(): List<WebLabel> {
    val labels: MutableList<WebLabel> = ArrayList()
    this.forEach { label ->
        labels.add(WebLabel().apply {
            this.name = label.name
            // Each label's moments are converted one by one with toWebMoment into a new mutable
            // list.
            this.moments = label.moments.map { it.toWebMoment() }.toMutableList()
        })
    }
    return labels
}

/**
 * The shortcut id is the moment's uuid, and the old shortcut is removed immediately, while any
 * replacement depends on ShortcutTarget after the image loads.
 */
fun Moment.updateShortcut(context: Context) {
    // 删除
    context.getSystemService(ShortcutManager::class.java)!!.removeDynamicShortcuts(listOf<String>(uuid))
    // The image is sized to 150 by 150 and passed through CircleTransformation, with the launcher
    // icon shown while loading and on error.
    ImageLoader.with(context).asBitmap()
        .load(getImageOrDefault(context))
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)
        .override(150, 150)
        .transform(CircleTransformation(5))
        .into(ShortcutTarget(this, context))
}
