package com.briverex.itime.ui.moment

import android.content.Context
import android.util.AttributeSet
import com.flaviofaria.kenburnsview.KenBurnsView

/** The detail's background picture: pans and zooms only while its animation is switched on. */
class DetailKenBurnsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    KenBurnsView(context, attrs) {

    var isAnimating = true
        private set

    fun setAnimation(animate: Boolean) {
        isAnimating = animate
        if (animate) super.resume() else super.pause()
    }

    override fun resume() {
        if (isAnimating) super.resume()
    }
}
