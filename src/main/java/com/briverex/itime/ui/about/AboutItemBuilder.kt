/*
 * Inflates the page, sets its layout direction and the optional header image, then inflates one
 * row per added item, in the order the items were added, and wires up its tap. The setters only
 * record values, so create must come last, and each call builds a new view tree. A row uses its
 * item's listener when one is set, and otherwise opens its intent through a chooser. A row with
 * neither does nothing when tapped.
 */
package com.briverex.itime.ui.about

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.briverex.itime.R

/** Builds the about page (R.layout.layout_about_page): a picture, the item rows and the policy links. */
class AboutItemBuilder(private val context: Context?) {
    private var rtl = false
    @DrawableRes private var image = 0
    private val items = mutableListOf<AboutItem>()

    fun setRtl(rtl: Boolean) = apply { this.rtl = rtl }
    fun setImage(@DrawableRes image: Int) = apply { this.image = image }
    fun addItem(item: AboutItem) = apply { items.add(item) }

    fun create(): View {
        // create needs a non-null context; a null one throws here.
        val inflater = LayoutInflater.from(context!!)
        // The page is inflated with no parent, so the layout params of its root are not applied
        // until the caller attaches the returned view.
        val page = inflater.inflate(R.layout.layout_about_page, null)
        page.layoutDirection = if (rtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        if (image != 0) page.findViewById<ImageView>(R.id.img_about)!!.setImageResource(image)
        val container = page.findViewById<ViewGroup>(R.id.about_items)!!
        for (item in items) {
            // Passing the container with attachToRoot false gives the row its layout params; the
            // row is added explicitly at the end of the loop.
            val row = inflater.inflate(R.layout.item_about, container, false)
            row.findViewById<TextView>(R.id.txt_about_item)!!.text = item.titleText
            row.findViewById<ImageView>(R.id.img_about_item)!!.apply {
                // An icon of 0 or a null tint leaves whatever the row layout defines.
                if (item.icon != 0) setImageResource(item.icon)
                item.tint?.let { setColorFilter(it) }
            }
            when {
                item.listener != null -> row.setOnClickListener(item.listener)
                item.target != null -> row.setOnClickListener {
                    // When no app can handle the intent, the exception is caught and the tap is
                    // ignored.
                    try {
                        it.context.startActivity(Intent.createChooser(item.target, item.titleText))
                    } catch (_: ActivityNotFoundException) {
                    }
                }
            }
            container.addView(row)
        }
        return page
    }
}
