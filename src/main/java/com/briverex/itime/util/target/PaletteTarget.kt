/*
 * Glide target that pulls a single color from a loaded bitmap and writes it back to a moment.
 */
package com.briverex.itime.util.target

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.palette.graphics.Palette
import app.moment.MomentRepository
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.briverex.itime.bean.Moment
import theme.AppColors

// Stores the image's dominant color on the moment and, if persist is set, saves the moment.
class PaletteTarget(
    private val moment: Moment,
    private val persist: Boolean = true
) :
    CustomTarget<Bitmap>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // Palette generation runs asynchronously, so the moment changes, and is saved, only when
        // this callback fires, after onResourceReady has returned.
        Palette.from(resource).generate {
            // AppColors.DEFAULT_COLOR is the value stored when the palette finds no dominant
            // swatch.
            moment.imagePrimaryColor = it!!.getDominantColor(AppColors.DEFAULT_COLOR)
            if (persist) MomentRepository.updateMoment(moment)
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {

    }

    /**
     * A failed load leaves imagePrimaryColor untouched and saves nothing.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {

    }
}
