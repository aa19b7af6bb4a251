package com.briverex.itime.widget.banner

import android.content.Context
import com.briverex.itime.widget.base.BaseWidgetHolder

/** The 4x1 banner size has no styles in this program, so the style picker lists none. */
object BannerWidgetConfigActivity {
    fun getHolders(context: Context): List<BaseWidgetHolder> = emptyList()
}
