package com.briverex.itime

import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Shadows.shadowOf

/** Robolectric keeps Compose's main dispatcher across tests but drops its queued frame: frames are run by hand. */
fun runComposeFrames() = repeat(5) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    val ui = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(ui) as Choreographer.FrameCallback)
        .doFrame(System.nanoTime())
}

private fun View.composeRoots(): List<ViewRootForTest> = when (this) {
    is ViewRootForTest -> listOf(this)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).composeRoots() }
    else -> emptyList()
}

private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

/** Every semantics node (merged) of the Compose content under this view. */
fun View.semanticsNodes(): List<SemanticsNode> = composeRoots().flatMap { it.semanticsOwner.rootSemanticsNode.all() }
