/*
 * Loads an image path into this ImageView through an ImageLoader request built on the view.
 */
package imageloader

import android.widget.ImageView
import com.briverex.itime.util.ImageLoader

fun ImageView.loadImage(path: String) {
    ImageLoader.with(this).load(path).into(this)
}
