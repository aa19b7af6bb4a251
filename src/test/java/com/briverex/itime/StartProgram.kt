/*
 * Boots the app through its real launch path and reports what its first screen shows. A class-wide
 * setup starts the backend server and publishes its URL as a system property before any activity
 * exists. The single test then resolves the MAIN/LAUNCHER activity from the package manager,
 * drives it through setup, prints the visible texts depth-first and renders the decor view into a
 * PNG.
 */
package com.briverex.itime

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.briverex.itime.backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import config.ServerConfig
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The program's start (README): boots the Application named in the manifest, starts the
 * MAIN/LAUNCHER activity, prints the visible texts and saves target/screen.png. The backend
 * stand-in (stubs/) runs on 127.0.0.1 and the app's server setting points at it.
 * Kept out of the normal test run; run it with `mvn test -Dtest=StartProgram`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = MyApplication::class)
class StartProgram {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // BeforeClass runs once before the test, so the property is set before start() creates
            // the activity.
            val backend = BackendServer.start()
            System.setProperty(ServerConfig.PROPERTY, backend.url)
            println("Backend stand-in on ${backend.url}")
        }
    }

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the `!!` then fails the test at once.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher
        ).setup().get()
        // Runs work posted during setup, so the printed texts reflect the screen after it.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        println("Started ${app.javaClass.name} and ${activity.javaClass.name}; visible texts:")
        printTexts(root)
        // 720x1280 px is the configured 360x640 dp at xhdpi (2x). Measuring and laying out
        // explicitly gives the decor view that size before it is drawn.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is hidden, so this check comes first and
        // skips whole hidden subtrees.
        if (!view.isShown) return
        // Blank texts are skipped. Bottom-navigation tabs are printed from their menu item's title
        // with a [tab] marker.
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        else if (view is BottomNavigationItemView) view.itemData?.title?.let { println("  [tab] $it") }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
