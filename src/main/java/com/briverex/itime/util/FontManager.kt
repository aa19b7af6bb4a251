/*
 * Loads typefaces from the app's assets on demand, keeps each successful load in a map held by the
 * instance, and pushes the chosen current typeface to registered listeners. The companion holds
 * the single instance. init must run before instance is read. Each init call builds a fresh
 * manager, so earlier listeners and cached typefaces stay with the old object. loadTypeface fills
 * the cache, preloadAllTypefaces runs it over a fixed list of paths, and setting currentTypeface
 * notifies every listener.
 */
package com.briverex.itime.util

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface

/**
 * Caches typefaces loaded from assets by path. One shared instance exists, created by init and
 * read through instance.
 */
class FontManager private constructor(private val assetManager: AssetManager) {
    /**
     * The setter stores the value first. It then calls each listener synchronously on the caller's
     * thread, in the set's unspecified iteration order.
     */
    var currentTypeface: Typeface? = Typeface.DEFAULT
        set(value) {
            field = value
            for (listener in listeners) {
                listener.onTypefaceChanged(value!!)
            }
        }

    /**
     * A hash set, so registering the same listener twice keeps one entry, and one removal
     * unregisters it.
     */
    private val listeners: MutableSet<TypefaceListener> = HashSet()
    /**
     * Keyed by asset path. Only loads that returned without throwing are stored, so a failed path
     * is retried on every call.
     */
    private val typefaceCache: MutableMap<String, Typeface?> = HashMap()


    fun addListener(listener: TypefaceListener) {
        listeners.add(listener)
    }

    /**
     * Returns Typeface.DEFAULT for DEFAULT_FONT_KEY without touching the cache, and the cached
     * value on a hit. Otherwise it creates a new typeface, or returns null after printing the
     * stack trace if creation throws.
     */
    fun loadTypeface(asset: String): Typeface? {
        if (DEFAULT_FONT_KEY == asset) {
            return Typeface.DEFAULT
        }
        var tf: Typeface? = null
        if (typefaceCache.containsKey(asset)) {
            tf = typefaceCache[asset]
        } else {
            try {
                tf = Typeface.createFromAsset(assetManager, asset)
                typefaceCache[asset] = tf
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return tf
    }

    /**
     * Loads twenty fixed paths, which leave out BIG_SHOULDERS_FONT and KOLLEKTIF_BOLD_FONT. It
     * returns the live cache map itself, so the result also holds earlier loads and shows later
     * ones.
     */
    fun preloadAllTypefaces(): Map<String, Typeface?> {
        val keys = ArrayList<String>()
        keys.add(FONT_FUTURA_BOOK)
        keys.add(BALSAMIQ_SANS_FONT)
        keys.add(FRIED_CHURROS_FONT)
        keys.add(FASTER_ONE_FONT)
        keys.add(DIGITAL_7_MONO_FONT)
        keys.add(MAJOR_MONO_DISPLAY_FONT)
        keys.add(MONOFETT_FONT)
        keys.add(MONOTON_FONT)
        keys.add(NIXIE_ONE_FONT)
        keys.add(OLDENBURG_FONT)
        keys.add(ORBITRON_FONT)
        keys.add(PERMANENT_MARKER_FONT)
        keys.add(RIBEYE_MARROW_FONT)
        keys.add(SHADOWS_INTO_LIGHT_FONT)
        keys.add(VIBES_FONT)
        keys.add(ZCOOL_KUAILE_FONT)
        keys.add(ZILLA_SLAB_HIGHLIGHT_FONT)
        keys.add(VAST_SHADOW_FONT)
        keys.add(SHADOWS_INTO_LIGHT_TWO_FONT)
        keys.add(TIMEBURNER_BOLD_FONT)
        for (key in keys) {
            loadTypeface(key)
        }
        return typefaceCache
    }


    fun removeListener(listener: TypefaceListener) {
        listeners.remove(listener)
    }

    interface TypefaceListener {
        fun onTypefaceChanged(typeface: Typeface)
    }

    companion object {
        const val DEFAULT_FONT_KEY: String = "-1"
        const val BIG_SHOULDERS_FONT: String = "fonts/big_shoulders.ttf"
        const val KOLLEKTIF_BOLD_FONT: String = "fonts/kollektif_bold.ttf"
        const val FONT_FUTURA_BOOK: String = "fonts/futura_book.ttf"
        const val BALSAMIQ_SANS_FONT: String = "fonts/balsamiq_sans.ttf"
        const val FRIED_CHURROS_FONT: String = "fonts/fried_churros.ttf"
        const val FASTER_ONE_FONT: String = "fonts/faster_one.ttf"
        const val DIGITAL_7_MONO_FONT: String = "fonts/digital_7_mono.ttf"
        const val MAJOR_MONO_DISPLAY_FONT: String = "fonts/major_mono_display.ttf"
        const val MONOFETT_FONT: String = "fonts/monofett.ttf"
        const val MONOTON_FONT: String = "fonts/monoton.ttf"
        const val NIXIE_ONE_FONT: String = "fonts/nixie_one.ttf"
        const val OLDENBURG_FONT: String = "fonts/oldenburg.ttf"
        const val ORBITRON_FONT: String = "fonts/orbitron.ttf"
        const val PERMANENT_MARKER_FONT: String = "fonts/permanent_marker.ttf"
        const val RIBEYE_MARROW_FONT: String = "fonts/ribeye_marrow.ttf"
        const val SHADOWS_INTO_LIGHT_FONT: String = "fonts/shadows_into_light.ttf"
        const val VIBES_FONT: String = "fonts/vibes.ttf"
        const val ZCOOL_KUAILE_FONT: String = "fonts/zcool_kuaile.ttf"
        const val ZILLA_SLAB_HIGHLIGHT_FONT: String = "fonts/zilla_slab_highlight.ttf"
        const val VAST_SHADOW_FONT: String = "fonts/vast_shadow.ttf"
        const val SHADOWS_INTO_LIGHT_TWO_FONT: String = "fonts/shadows_into_light_two.ttf"
        const val TIMEBURNER_BOLD_FONT: String = "fonts/timeburner_bold.ttf"


        private var sharedInstance: FontManager? = null

        val instance: FontManager
            get() {
                // Throws until init has run.
                if (sharedInstance == null) {
                    throw RuntimeException("instance is null, please call init() first")
                }
                return sharedInstance!!
            }

        /**
         * Replaces any existing instance and keeps only the context's AssetManager.
         */
        fun init(context: Context) {
            sharedInstance = FontManager(context.assets)
        }
    }
}
