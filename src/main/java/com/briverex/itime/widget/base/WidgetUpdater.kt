/*
 * UniversalWidgetConfig gathers a preview's settings. getPreview draws them on the IO dispatcher
 * into an off-screen ARGB bitmap and returns that bitmap, or null when the size isn't positive.
 * Any background picture is loaded synchronously through Glide on that same thread.
 */
package com.briverex.itime.widget.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.TypedValue
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.CountdownBuilder
import com.briverex.itime.util.GlideRequests
import com.briverex.itime.util.ext.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The settings a widget preview is drawn from (a widget's stored settings, or the ones being edited). */
data class UniversalWidgetConfig(
    val useMonet: Boolean,
    val fontSize: Int,
    val cornerRadius: Int,
    val horizontalPaddingDp: Int?,
    val verticalPaddingDp: Int?,
    val bgColor: Int?,
    val textColor: Int?,
    val bgImage: String?,
    val useMask: Boolean,
    val bgAlpha: Int,
    val screenWidth: Int,
    val screenHeight: Int,
    val additionalWidth: Int,
    val additionalHeight: Int,
    val blurredRadius: Int,
    val widgetMoments: List<Moment>,
    val layoutStyle: Int,
    val widgetStyle: Int?,
    val widgetId: Long,
    val selectedDateMode: Int?,
)

/** Draws the config screen's preview: the widget's background (colour or picture) with its first moment's name and day count. */
class WidgetUpdater(private val context: Context, private val glideReq: GlideRequests, private val labelIds: Set<Long>) {

    suspend fun getPreview(config: UniversalWidgetConfig): Any? = withContext(Dispatchers.IO) {
        // The pixel size is the screen size plus the extra dp amount, converted by dpToPx.
        val width = config.screenWidth + config.additionalWidth.dpToPx()
        val height = config.screenHeight + config.additionalHeight.dpToPx()
        // createBitmap throws for a zero or negative size, so such configs get no preview.
        if (width <= 0 || height <= 0) return@withContext null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val radius = config.cornerRadius.dpToPx().toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val image = config.bgImage?.takeIf { it.isNotEmpty() }?.let {
            // An empty path skips the load. A failing load is swallowed, and the colour fill below
            // is used instead.
            runCatching { glideReq.asBitmap().load(it).centerCrop().submit(width, height).get() }.getOrNull()
        }
        if (image != null) {
            paint.shader = BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        } else {
            paint.color = config.bgColor ?: Color.GRAY
        }
        // This is set after the colour because setting a colour also resets the paint's alpha.
        // bgAlpha therefore applies to the picture and the colour alike.
        paint.alpha = config.bgAlpha
        canvas.drawRoundRect(rect, radius, radius, paint)
        val moment = config.widgetMoments.firstOrNull()
        if (moment != null) {
            val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = config.textColor ?: Color.WHITE
                textAlign = Paint.Align.CENTER
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
            }
            // The name's baseline is one name-height above centre. For example, on a 400px-high
            // bitmap with 42px name text it sits at 158. The day count is drawn just below centre.
            canvas.drawText(moment.name, width / 2f, height / 2f - text.textSize, text)
            text.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.fontSize.toFloat(), context.resources.displayMetrics)
            // abs drops the sign, so past and upcoming moments both show a positive day count.
            val days = Math.abs(CountdownBuilder(context).setMoment(moment).dayDifference)
            canvas.drawText(days.toString(), width / 2f, height / 2f + text.textSize / 2, text)
        }
        bitmap
    }
}
