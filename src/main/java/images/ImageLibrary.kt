package images

import com.blankj.utilcode.util.Utils
import com.briverex.itime.R
import com.briverex.itime.util.ResourceUriUtils

/** The stock pictures a moment gets when it arrives without one (calendar subscriptions). */
object ImageLibrary {

    fun getInstance() = this

    val images: List<String>
        get() = listOf(ResourceUriUtils.getDrawableForLocalUri(Utils.getApp().resources, R.drawable.default_picture))
}
