package com.briverex.itime.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.briverex.itime.R
import com.briverex.itime.ui.dialog.AgreeLicenseDialog
import com.briverex.itime.ui.fragment.MomentListFragment
import com.briverex.itime.ui.fragment.PomodoroSceneListFragment
import com.briverex.itime.ui.fragment.SettingsFragment
import com.briverex.itime.util.SystemLabelHelper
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
        // The built-in label names follow the language this screen starts in (the moments tab shows one as its title).
        SystemLabelHelper.applyLocalizedNames(this)
        findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        showTab(R.id.tab_moments)
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        // Until the agreement is accepted it is shown on every start; disagreeing closes the app.
        if (!preference.getBoolean(KEY_LICENSE_AGREED, false)) {
            AgreeLicenseDialog(this, object : AgreeLicenseDialog.AgreeLicenseListener {
                override fun onResult(agree: Boolean) {
                    if (agree) preference.edit().putBoolean(KEY_LICENSE_AGREED, true).apply() else finish()
                }
            }).show()
        }
    }

    private fun showTab(id: Int) {
        val tab = tabs[id] ?: return
        tabs.values.filter { it !== tab && it.isAdded }.forEach { supportFragmentManager.beginTransaction().hide(it).commit() }
        replaceFragment(tab)
    }

    companion object {
        const val KEY_LICENSE_AGREED = "key_license_agreed"
    }
}
