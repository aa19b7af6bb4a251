package com.briverex.itime.ui.about

import android.content.Intent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/** One row of the about page: icon, title and what a tap does (a listener, else an intent). */
class AboutItem {
    internal var titleText = ""
    @DrawableRes internal var icon = 0
    @ColorInt internal var tint: Int? = null
    internal var listener: View.OnClickListener? = null
    internal var target: Intent? = null

    fun setTitle(title: String) = apply { titleText = title }
    fun setIconDrawable(@DrawableRes icon: Int) = apply { this.icon = icon }
    fun setIconTint(@ColorInt color: Int) = apply { tint = color }
    fun setOnClickListener(listener: View.OnClickListener) = apply { this.listener = listener }
    fun setIntent(intent: Intent) = apply { target = intent }
}
