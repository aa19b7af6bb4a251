/*
 * Chooses the app locale from the "key_pref_languages" preference: "zh" means Chinese, "0" (the
 * default) follows the system language, and anything else means English. wrapContext builds a
 * configuration context in that locale and also stores it in currentLocale, which isChinese reads.
 * Before any wrap call, currentLocale stays Chinese.
 */
package com.briverex.itime.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import androidx.preference.PreferenceManager
import java.util.Locale

object LocaleUtil {

    var currentLocale: Locale = Locale.CHINESE

    private fun resolveLocale(context: Context): Locale {
        var locale = Locale.ENGLISH
        val preferencePreference =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_pref_languages", "0")
        when {
            preferencePreference == "zh" -> locale =
                Locale.CHINESE
            preferencePreference == "0" -> {
                val sysLocale = Locale.getDefault()
                val language = sysLocale.language
                if (language.startsWith("zh")) {
                    locale = Locale.SIMPLIFIED_CHINESE
                }
            }
        }
        return locale
    }

    @SuppressLint("WrongConstant")
    private fun createLocaleContext(context: Context, code: String): Context {
        val resources = context.resources
        // Reset before matching so an unrecognised code falls back to English.
        currentLocale = Locale.ENGLISH
        when {
            code == "zh" -> currentLocale = Locale.CHINESE
            code == "0" -> {
                val sysLocale = Locale.getDefault()
                val language = sysLocale.language
                if (language.startsWith("zh")) {
                    currentLocale = Locale.SIMPLIFIED_CHINESE
                }
            }
        }
        val config = Configuration(resources.configuration)
        config.setLocale(currentLocale)
        return context.createConfigurationContext(config)!!
    }

    fun getLanguage(context: Context) = resolveLocale(context).language

    /**
     * Passes the resolved language ("zh" or "en") rather than the raw preference, so the "0"
     * branch is not reached here; a system zh_CN ends up as plain Locale.CHINESE.
     */
    fun wrapContext(context: Context): Context {
        return wrapContext(
            context,
            getLanguage(context)
        )
    }

    fun wrapContext(context: Context, language: String): Context {
        return createLocaleContext(context, language)
    }

    fun isChinese(): Boolean {
        return currentLocale.language.startsWith("zh")
    }

}
