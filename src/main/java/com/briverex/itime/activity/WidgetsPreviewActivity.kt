/*
 * Displays a full-screen wallpaper preview with a back button that closes the activity and a link
 * button that opens a web address in whichever app handles ACTION_VIEW. loadWallpaper runs during
 * onCreate only after the binding exists, since the image request targets a view from that
 * binding.
 */
package com.briverex.itime.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.briverex.itime.R
import com.briverex.itime.databinding.ActivityWidgetsPreviewBinding
import com.briverex.itime.util.ImageLoader

class WidgetsPreviewActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWidgetsPreviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_widgets_preview)

        loadWallpaper()

        binding.backButton.setOnClickListener { closeOnClick(this, it) }
        binding.linkButton.setOnClickListener { openLink(this, it) }
    }

    @SuppressLint("MissingPermission")
    private fun loadWallpaper() {
        // override fixes the decode size to the screen width by height instead of the view's measured
        // size. The crossfade softens the image appearing.
        val request = ImageLoader.with(binding.wallpaperImage)
            .load(R.drawable.widget_wallpaper)
            .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            .transition(DrawableTransitionOptions.withCrossFade())
            .centerCrop()
        // into starts the load and binds it to the view; the chain above only configures the
        // request.
        request.into(binding.wallpaperImage)
    }

    private fun closeOnClick(activity: WidgetsPreviewActivity, view: View) {
        activity.finish()
    }

    private fun openLink(activity: WidgetsPreviewActivity, view: View) {
        // The intent goes to any app that handles the link, and startActivity throws
        // ActivityNotFoundException if none is installed.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://v.douyin.com/LN3W6j4/")))
    }
}
