/*
 * Property delegates backed by the app's default SharedPreferences. Preference stores primitives
 * and strings under a key. PreferenceDelegate stores any object as Gson JSON under a key. Both
 * fetch the preferences from MyApplication.instance on every access, so they work only after the
 * application has been created.
 */
package com.briverex.itime

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.briverex.itime.api.utils.GsonUtil
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Looked up again on every read and write rather than kept.
 */
private val defaultPreferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance)

/** A property kept in the default SharedPreferences under [key] (Boolean, Int, Long, Float or String). */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(defaultPreferences) {
        // The getter is chosen by the type of the default, not by what is stored. For example,
        // Preference("k", 0L) reads with getLong, while a null default reads as a String.
        when (default) {
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            else -> getString(key, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Kotlin's apply fills the editor, and the trailing apply() then writes it asynchronously.
        // A null value goes to putString(null), which removes the key.
        defaultPreferences.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value as String?)
            }
        }.apply()
    }
}

/** An object kept as JSON in the default SharedPreferences under [key]. */
class PreferenceDelegate<T>(private val key: String, private val cls: Class<T>, private val default: T) :
    ReadWriteProperty<Any?, T> {

    /**
     * A missing key, or JSON that parses to null, gives the default.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        defaultPreferences.getString(key, null)?.let { GsonUtil.getGson().fromJson(it, cls) } ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The value is always written as JSON, null included.
        defaultPreferences.edit().putString(key, GsonUtil.getGson().toJson(value)).apply()
    }
}
