/*
 * Glide target that publishes a loaded bitmap as the icon of a dynamic launcher shortcut for one
 * moment. onResourceReady posts to the context's main looper. There, addShortcut builds a
 * countdown label, an intent that opens MomentActivity with the moment's id, and a ShortcutInfo
 * keyed by the moment's uuid. It then registers that shortcut with ShortcutManager.
 */
package com.briverex.itime.util.target

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Handler
import com.bumptech.glide.request.target.BaseTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.transition.Transition
import com.briverex.itime.activity.MomentActivity
import com.briverex.itime.bean.Moment
import com.briverex.itime.util.CountdownBuilder

class ShortcutTarget(private val moment: Moment, private val context: Context) : BaseTarget<Bitmap>() {
    private fun addShortcut(bitmap: Bitmap) {
        // The countdown text is rounded to whole days and serves as both the short and the long
        // label.
        val builder = CountdownBuilder(context)
            .setMoment(moment)
            .setRoundToDay(true)
            .build()
        val shortcutIntent = Intent(context, MomentActivity::class.java).apply {
            putExtra("id", moment.id)
            action = Intent.ACTION_VIEW
        }
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // Because the shortcut id is the moment's uuid, loading the same moment again replaces its
        // existing dynamic shortcut instead of adding a second one.
        val shortcut = ShortcutInfo.Builder(context, moment.uuid)
            .setShortLabel(builder)
            .setLongLabel(builder)
            .setIcon(Icon.createWithBitmap(bitmap))
            .setIntent(shortcutIntent)
            .build()
        // The !! throws if getSystemService returns null for ShortcutManager.
        shortcutManager!!.addDynamicShortcuts(listOf(shortcut))
    }

    /**
     * The annotation only silences lint about API 25 calls. The version check has to happen before
     * this target is used.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The shortcut is added on the main thread after this callback returns.
        Handler(context.mainLooper).post {
            addShortcut(resource)
        }
    }

    override fun getSize(cb: SizeReadyCallback) {

    }

    override fun removeCallback(cb: SizeReadyCallback) {

    }
}
