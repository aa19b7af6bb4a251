/*
 * Glide target that builds a moment notification from a loaded bitmap and hands it to the
 * listener. On failure, the error drawable is converted to a bitmap and used instead, so the
 * listener receives a notification in both cases. The ongoing flag is passed through unchanged to
 * each build.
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

/**
 * ongoing defaults to false, so callers name the listener argument when they leave it out.
 */
class NotificationTarget(
    val moment: Moment,
    val ongoing: Boolean = false,
    private val listener: NotificationUtils.NotificationListener
) : BaseTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val notification = NotificationUtils.buildMomentNotification(moment, resource, ongoing)
        listener.onNotificationReady(notification)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // This needs a non-null error drawable on the request, otherwise the !! throws and no
        // notification is delivered.
        val notification = NotificationUtils.buildMomentNotification(moment, errorDrawable!!.drawableToBitmap(), ongoing)
        listener.onNotificationReady(notification)
    }

    override fun getSize(cb: SizeReadyCallback) {

    }

    override fun removeCallback(cb: SizeReadyCallback) {

    }
}
