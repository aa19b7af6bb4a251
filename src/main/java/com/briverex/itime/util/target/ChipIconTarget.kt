/*
 * Glide target that shows the loaded drawable as the chip's icon. The placeholder on clear, the
 * resource when ready and the error drawable on failure all go through setIcon, and each one is
 * assigned as given, including null.
 */
package com.briverex.itime.util.target

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.chip.Chip

class ChipIconTarget(val chip: Chip) : CustomViewTarget<Chip, Drawable>(chip) {
    override fun onResourceCleared(placeholder: Drawable?) {
        setIcon(placeholder)
    }

    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?
    ) {
        setIcon(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        setIcon(errorDrawable)
    }

    private fun setIcon(d: Drawable?) {
        chip.chipIcon = d
    }

}
