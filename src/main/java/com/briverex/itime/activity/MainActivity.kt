package com.briverex.itime.activity

import android.os.Bundle
import com.briverex.itime.R
import com.briverex.itime.ui.fragment.MomentListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The launcher: the home tabs (moments, focus, settings) above a bottom navigation. */
class MainActivity : BaseActivity() {
    private val momentList by lazy {
        supportFragmentManager.findFragmentById(R.id.fragment_container) as? MomentListFragment ?: MomentListFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.setOnItemSelectedListener { item ->
            if (item.itemId == R.id.tab_moments) replaceFragment(momentList)
            else if (momentList.isAdded) supportFragmentManager.beginTransaction().hide(momentList).commit()
            true
        }
        replaceFragment(momentList)
    }
}
