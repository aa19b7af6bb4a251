package com.briverex.itime.util

import android.content.ContentResolver
import android.content.res.Resources
import androidx.annotation.DrawableRes

object ResourceUriUtils {

    /** An android.resource:// URI of a drawable, which image loaders accept like any other. */
    fun getDrawableForLocalUri(resources: Resources, @DrawableRes id: Int): String =
        "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${resources.getResourcePackageName(id)}/" +
            "${resources.getResourceTypeName(id)}/${resources.getResourceEntryName(id)}"
}
