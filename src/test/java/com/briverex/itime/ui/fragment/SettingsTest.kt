/*
 * Clicks through the settings tab of MainActivity and the screens CommonFragmentActivity shows for
 * each type: 3 for preferences, 4 for the numeral font, 2 for the about page. Changes are made as
 * a user would make them, by running a preference's change listener or clicking a row. Results are
 * checked in the default shared preferences, AppCompatDelegate, FontManager, WorkManager or the
 * intent each screen started.
 */
package com.briverex.itime.ui.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.briverex.itime.R
import com.briverex.itime.activity.CommonFragmentActivity
import com.briverex.itime.activity.MainActivity
import com.briverex.itime.activity.WebActivity
import com.briverex.itime.activity.web.VueActivity
import com.briverex.itime.db.DBBox
import com.briverex.itime.service.worker.RefreshWorker
import com.briverex.itime.util.FontManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher's settings tab and the screens its rows open through CommonFragmentActivity's types. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @After
    fun closeStore() = DBBox.close()

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Five short idle rounds let fragment transactions and posted work finish.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /**
     * The type extra chooses which fragment the activity shows.
     */
    private fun common(type: Int) = Robolectric.buildActivity(
        CommonFragmentActivity::class.java, Intent(app, CommonFragmentActivity::class.java).putExtra(CommonFragmentActivity.EXTRA_TYPE, type)
    ).setup().get().also { idle() }

    /**
     * single() fails unless exactly one fragment of type F is attached.
     */
    private inline fun <reified F> FragmentActivity.fragment() = supportFragmentManager.fragments.filterIsInstance<F>().single()

    @Test
    fun settingsRowsOpenTheirScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.tab_settings
        idle()
        // nextStartedActivity removes the intent it returns, so each call sees only the row just
        // clicked.
        fun open(row: Int): Intent { main.findViewById<View>(row)!!.performClick(); return shadowOf(main).nextStartedActivity }
        assertEquals(3, open(R.id.ll_preferences).getIntExtra(CommonFragmentActivity.EXTRA_TYPE, 0))
        assertEquals(4, open(R.id.ll_numerals_typeface).getIntExtra(CommonFragmentActivity.EXTRA_TYPE, 0))
        assertEquals(2, open(R.id.tv_version).getIntExtra(CommonFragmentActivity.EXTRA_TYPE, 0))
        assertEquals("/widget/gallery", open(R.id.ll_widgets).getStringExtra(VueActivity.extraPathKey))
        assertEquals(WebActivity::class.java.name, open(R.id.ll_privacy).component!!.className)
    }

    @Test
    fun darkModePreferenceAppliesNightModeAndRestartsTheLauncher() {
        val activity = common(3)
        val uiMode = activity.fragment<PreferencesFragment>().findPreference<ListPreference>(activity.getString(R.string.key_pref_ui_mode))!!
        // The listener runs first and the value is set only if it accepts, which mirrors how a
        // user's choice is applied.
        if (uiMode.callChangeListener("2")) uiMode.value = "2"
        // The value "2" maps to MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.key_pref_ui_mode), null))
        // After changing the mode, the listener restarts the launcher.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The default night mode is process-wide, so it is put back for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun chineseLanguageRestartsTheLauncherInChineseAndEnglishBringsItBack() {
        fun choose(value: String): List<String> {
            val activity = common(3)
            val language = activity.fragment<PreferencesFragment>().findPreference<ListPreference>(activity.getString(R.string.key_pref_languages))!!
            if (language.callChangeListener(value)) language.value = value
            // The launcher is rebuilt from the intent the language listener started, so it is
            // created under the chosen language.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.menu
            idle()
            // Returns the three tab titles followed by the tv_label_name text.
            return (0 until tabs.size()).map { tabs.getItem(it).title.toString() } + main.findViewById<TextView>(R.id.tv_label_name)!!.text.toString()
        }
        assertEquals(listOf("倒数日", "专注", "设置", "全部"), choose("zh"))
        assertEquals(listOf("Moments", "Focus", "Settings", "All"), choose("en"))
    }

    @Test
    fun roundDaysSwitchIsStoredAndQueuesARefresh() {
        val activity = common(3)
        val round = activity.fragment<PreferencesFragment>().findPreference<SwitchPreference>(activity.getString(R.string.key_round_days))!!
        // The listener itself accepts and stores false, so the stored value is checked without
        // setting the preference.
        assertTrue(round.callChangeListener(false))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("xou4EiCh", true))
        // A refresh job tagged with the worker's class name must have been queued.
        assertTrue(WorkManager.getInstance(activity).getWorkInfosByTag(RefreshWorker::class.java.name).get().isNotEmpty())
    }

    @Test
    fun chosenFontIsStoredAndUsedForTheNumerals() {
        // The fragment and the assertion below use FontManager.instance, so it is initialised
        // first.
        FontManager.init(app)
        val activity = common(4)
        val rows = (activity.fragment<FontFragment>().requireView() as ViewGroup).getChildAt(0) as ViewGroup
        // Rows sit in the order of FontFragment.FONTS, so a font's index there is its row index.
        rows.getChildAt(FontFragment.FONTS.indexOf(FontManager.ORBITRON_FONT)).performClick()
        assertEquals(FontManager.ORBITRON_FONT, PreferenceManager.getDefaultSharedPreferences(activity).getString("Ab0kiphi", null))
        // assertSame requires the current typeface to be the very object loadTypeface returns for
        // that font.
        assertSame(FontManager.instance.loadTypeface(FontManager.ORBITRON_FONT), FontManager.instance.currentTypeface)
    }

    @Test
    fun aboutPageShowsTheVersionAndOpensTheLicence() {
        val activity: Activity = common(2)
        val texts = activity.window.decorView.texts()
        assertTrue(texts.contains("V 7.9.7"))
        activity.window.decorView.findViewWithText(activity.getString(R.string.open_source_license)).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aboutPageMailRowReachesAMailApp() {
        val mail = ComponentName("org.example.mail", "org.example.mail.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        // A stand-alone mail activity that accepts ACTION_SEND of type message/rfc822 gives the
        // row's intent something to resolve to.
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, "message/rfc822"))
        val activity: Activity = common(2)
        activity.window.decorView.findViewWithText(activity.getString(R.string.send_email_to_us)).performClick()
        // The row starts a wrapping intent that carries the real send intent in EXTRA_INTENT; that
        // inner intent must resolve to the registered mail activity alone.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(mail.className), app.packageManager.queryIntentActivities(send, 0).map { it.activityInfo.name })
    }

    /**
     * Walks the view tree depth first; any TextView subclass, such as a Button, adds its text, and
     * views that are neither add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The clickable row holding a text view with [text]. */
    private fun View.findViewWithText(text: String): View {
        // first() throws if no view shows the text.
        val found = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()
        var v: View = found
        // Climbs from the text view to the nearest clickable ancestor, the row that carries the
        // click handler.
        while (!v.isClickable) v = v.parent as View
        return v
    }
}
