package com.briverex.itime.activity

import android.os.Bundle
import com.briverex.itime.R

/** The launcher: the home tabs (moments, focus, settings) above a bottom navigation. */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
