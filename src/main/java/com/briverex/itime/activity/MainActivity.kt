package com.briverex.itime.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.briverex.itime.R

/** The launcher: the home tabs (moments, focus, settings) above a bottom navigation. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
