/*
 * Loads a widget's background picture through the given Glide request on the IO dispatcher, sized
 * 200 by 200, and turns the bitmap's Palette into an ImageSwatch.
 */
package com.briverex.itime.widget.base

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.palette.graphics.Palette
import com.briverex.itime.bean.ImageSwatch
import com.briverex.itime.util.GlideRequest
import com.briverex.itime.util.ShareHelper
import com.briverex.itime.util.ext.toImageSwatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The palette of a widget's background picture ; null when the picture can't be loaded. */
suspend fun ShareHelper.getImageSwatch(context: Context, request: GlideRequest<Drawable>): ImageSwatch? =
    withContext(Dispatchers.IO) {
        // Any failure while loading or building the palette gives null, and so does a drawable
        // that isn't a BitmapDrawable.
        runCatching {
            val bitmap = (request.submit(200, 200).get() as? BitmapDrawable)?.bitmap ?: return@runCatching null
            Palette.from(bitmap).generate().toImageSwatch("")
        }.getOrNull()
    }
