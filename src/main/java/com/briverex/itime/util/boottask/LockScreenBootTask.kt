/*
 * Boot step that starts LockScreenService only when the stored lock-screen preference, which
 * defaults to false, is on.
 */
package com.briverex.itime.util.boottask

import com.briverex.itime.Preference
import com.briverex.itime.ui.lockscreen.LockScreenService

import startup.BootTask

/**
 * 启动锁屏服务
 */
class LockScreenBootTask : BootTask() {

    override fun run() {
        val lockScreenEnabled by Preference("4oBjx2A9", false)
        if (lockScreenEnabled) LockScreenService.start(context)
    }
}
