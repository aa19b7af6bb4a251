package theme

import android.graphics.Color

/** The app's colour palette; ColorInitTask sets the night/day dependent ones at start. */
object AppColors {
    var PRIMARY: Int = Color.parseColor("#3F51B5")
    val primaryColor: Int get() = PRIMARY
    val E0: Int = Color.parseColor("#E0E0E0")
    var foreground: Int = Color.parseColor("#333333")
    var blackSpaceShuttle: Int = Color.parseColor("#2B2D42")
    val DEFAULT_COLOR: Int = Color.parseColor("#607D8B")
    val FALLBACK_COLOR: Int = DEFAULT_COLOR
    val defaultEventColor: Int = PRIMARY
}
