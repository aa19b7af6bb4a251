package com.briverex.itime.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.briverex.itime.R
import com.briverex.itime.ui.fragment.MomentListFragment
import com.briverex.itime.ui.fragment.PomodoroSceneListFragment
import com.briverex.itime.ui.fragment.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The launcher: the home tabs (moments, focus, settings) above a bottom navigation. */
class MainActivity : BaseActivity() {
    private val tabs: Map<Int, Fragment> by lazy {
        mapOf(
            R.id.tab_moments to MomentListFragment.newInstance(),
            R.id.tab_focus to PomodoroSceneListFragment.createInstance(),
            R.id.tab_settings to SettingsFragment.newInstance()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        showTab(R.id.tab_moments)
    }

    private fun showTab(id: Int) {
        val tab = tabs[id] ?: return
        tabs.values.filter { it !== tab && it.isAdded }.forEach { supportFragmentManager.beginTransaction().hide(it).commit() }
        replaceFragment(tab)
    }
}
