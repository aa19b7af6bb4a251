/*
 * Glide target that turns a loaded bitmap into a big-picture notification for one moment and
 * passes it to the listener. Success and failure both end with the listener receiving a
 * notification: on failure, the error drawable is converted to a bitmap and used in place of the
 * image.
 */
package com.briverex.itime.util.target

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.BaseTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.transition.Transition
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.NotificationUtils
import com.briverex.itime.util.drawableToBitmap

class MomentNotificationTarget(
    val moment: Moment,
    private val listener: NotificationUtils.NotificationListener
) :
    BaseTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val notification = NotificationUtils.buildBigPictureNotification(moment, resource)
        listener.onNotificationReady(notification)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // The request must supply an error drawable, because a null one throws here before the
        // listener is called.
        val notification = NotificationUtils.buildBigPictureNotification(moment, errorDrawable!!.drawableToBitmap())
        listener.onNotificationReady(notification)
    }

    /**
     * Size callbacks are neither reported nor stored by this target.
     */
    override fun getSize(cb: SizeReadyCallback) {

    }

    override fun removeCallback(cb: SizeReadyCallback) {

    }
}
