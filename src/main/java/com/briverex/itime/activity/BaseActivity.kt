/*
 * Shared base for the app's activities: it wraps the context with the app locale, applies night
 * mode and navigation bar style, and offers helpers for toolbars, fragments, toasts, a loading
 * dialog and a tinted status bar. Every instance registers with the default EventBus in onCreate
 * and unregisters in onDestroy, and onEvent passes each BindEvent to its handle method. Night mode
 * is checked in onResume against the saved preference and in onConfigurationChanged against the
 * new system mode; either path sets a local mode on the delegate and recreates the activity when
 * it must change.
 */
package com.briverex.itime.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import com.blankj.utilcode.util.BarUtils
import com.readystatesoftware.systembartint.SystemBarTintManager
import com.briverex.itime.R
import com.briverex.itime.api.result.User
import com.briverex.itime.ui.dialog.LoadingDialogFragment
import com.briverex.itime.util.DisplayUtils
import com.briverex.itime.util.LocaleUtil
import com.briverex.itime.util.ext.isFollowingSystemUiMode
import com.briverex.itime.util.ext.isNightModeEnabled
import com.briverex.itime.util.ext.isSystemNightMode
import com.briverex.itime.util.ext.setNightMode
import account.AccountManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import event.BindEvent

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    /**
     * Created on the first showLoading call and then reused, so showLoading and dismissLoading
     * always act on the same dialog under the tag LOADING.
     */
    private val loadingFragment: LoadingDialogFragment by lazy {
        LoadingDialogFragment()
    }

    protected val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    @SuppressLint("CommitTransaction")
    fun getFragmentTransaction(): FragmentTransaction = supportFragmentManager.beginTransaction()

    /**
     * Adds the fragment to R.id.fragment_container only on first use, then shows it, so a fragment
     * hidden earlier becomes visible again without being recreated; other fragments in the
     * container are left as they are.
     */
    protected open fun replaceFragment(fragment: Fragment) {
        val transaction = getFragmentTransaction()
        if (!fragment.isAdded)
            transaction.add(R.id.fragment_container, fragment)
        transaction.show(fragment)
        transaction.commit()
    }

    protected open fun replaceFragment(fragment: Fragment, containerId: Int) {
        val transaction = getFragmentTransaction()
        if (!fragment.isAdded)
            transaction.add(containerId, fragment)
        transaction.show(fragment)
        transaction.commit()
    }


    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        // Every toolbar set this way gets an up arrow; onOptionsItemSelected handles its
        // android.R.id.home click.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun showToast(@StringRes stringRes: Int) {
        showToast(getString(stringRes))
    }

    fun showToast(content: String) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
    }

    protected fun initSystemBar(activity: Activity, color: Int) {
        // The status bar is made translucent first so the tint view from SystemBarTintManager
        // shows through with the given color.
        setTranslucentStatus(activity, true)
        val mTintManager = SystemBarTintManager(activity)
        mTintManager.setStatusBarTintEnabled(true)
        mTintManager.setStatusBarTintColor(color)
    }

    val activity: Activity
        get() = this

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setTranslucentStatus(activity: Activity, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        // Setting uses or to add the flag bit and clearing uses and with its inverse, so other
        // window flags keep their values; the attributes take effect only once assigned back to
        // the window.
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    fun setSupportActionBar(toolbar: Toolbar, styleNavButton: Boolean) {
        setSupportActionBar(toolbar)
        if (styleNavButton) {
            // Restyle the navigation button, which is the toolbar's first child
            val childAt = toolbar.getChildAt(0)
            if (childAt is AppCompatImageButton) {
                childAt.background = getDrawable(R.drawable.bg_menu_item)
                // 48 dp converted to pixels, used as both width and height for a square button.
                val size = DisplayUtils.dpToPx(48f)
                val params = childAt.layoutParams
                params.width = size
                params.height = size
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFragmentManager = supportFragmentManager
        BarUtils.setNavBarLightMode(this, !isNightModeEnabled())
        // Paired with the unregister in onDestroy; EventBus registration needs a @Subscribe
        // method, which onEvent supplies for every subclass.
        EventBus.getDefault().register(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Views are inflated by now, so any layout with an iv_close view gets a button that
        // finishes the activity; the safe call skips layouts without it.
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            onCloseClick(it)
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reacts only when the app follows the system mode; a fixed mode ignores system changes.
        if (!isFollowingSystemUiMode()) return
        // Masking keeps only the night bits of uiMode, so other bits do not affect the match;
        // UI_MODE_NIGHT_UNDEFINED matches neither branch and changes nothing.
        val currentNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> {
                delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                recreate()
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                recreate()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    open fun onEvent(bindEvent: BindEvent) {
        bindEvent.handle()
    }

    protected open fun initUI() {}

    protected open fun init() {}

    protected open fun updateThemeColor() {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button finishes with any pending transition, yet the superclass result is
            // still returned.
            android.R.id.home -> finishAfterTransition()
        }
        return super.onOptionsItemSelected(item)
    }

    fun showLoading() {
        loadingFragment.show(supportFragmentManager, "LOADING")
    }

    fun dismissLoading() {
        loadingFragment.dismiss()
    }

    override fun attachBaseContext(base: Context) {
        // Wrapping here, before resources are resolved, applies the locale from LocaleUtil to
        // everything this activity loads.
        super.attachBaseContext(LocaleUtil.wrapContext(base))
    }

    fun startActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    protected lateinit var mFragmentManager: FragmentManager
    /**
     * True between onResume and onPause, while the activity is in the foreground.
     */
    protected var showing: Boolean = false

    val currentUser: User?
        get() = AccountManager.currentUser

    override fun onPause() {
        super.onPause()
        showing = false
    }

    override fun onResume() {
        super.onResume()
        showing = true
        val prefKey = getString(R.string.key_pref_ui_mode)
        // The preference holds the mode as a numeric string, so it is parsed to an Int; with no
        // saved value the default is the string form of MODE_NIGHT_FOLLOW_SYSTEM, which is -1.
        val mode = preferences.getString(prefKey, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.toString())!!.toInt()
        setNightMode(mode)
        if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            val inSysMode = isSystemNightMode()
            // Recreates only on a mismatch: if the system is dark but the activity is light, the
            // local mode becomes MODE_NIGHT_YES and the activity restarts once; after that the two
            // agree and later resumes do not recreate.
            if (isNightModeEnabled() != inSysMode) {
                delegate.setLocalNightMode(if (inSysMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
                recreate()
            }
        }
    }
}
