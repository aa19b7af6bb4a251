/*
 * Boot step that sets the shared blackSpaceShuttle colour for the current day or night mode;
 * needWait returns true, so dependent startup waits for it.
 */
package com.briverex.itime.util.boottask

import androidx.core.content.ContextCompat

import com.briverex.itime.R
import com.briverex.itime.util.ext.isNightModeEnabled

import theme.AppColors

import startup.BootTask

/**
 * 初始化色板
 */
class ColorInitTask : BootTask() {

    override fun run() {
        // The colour is read once at boot, so a later mode switch does not update AppColors here.
        if (context.isNightModeEnabled()) {
            AppColors.blackSpaceShuttle =
                ContextCompat.getColor(context, R.color.black_space_shuttle_2)
        } else {
            AppColors.blackSpaceShuttle =
                ContextCompat.getColor(context, R.color.black_space_shuttle)
        }
    }

    override fun needWait(): Boolean {
        return true
    }
}
