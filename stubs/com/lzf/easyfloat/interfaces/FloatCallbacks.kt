// Stand-in for EasyFloat's FloatCallbacks: the callbacks a float reports to (DSL of registerCallback).
package com.lzf.easyfloat.interfaces

import android.view.MotionEvent
import android.view.View

class FloatCallbacks {
    class Builder {
        internal var onDismiss: (() -> Unit)? = null
        internal var onDrag: ((View, MotionEvent) -> Unit)? = null
        internal var onDragEnd: ((View) -> Unit)? = null
        fun dismiss(action: () -> Unit) { onDismiss = action }
        fun drag(action: (view: View, event: MotionEvent) -> Unit) { onDrag = action }
        fun dragEnd(action: (view: View) -> Unit) { onDragEnd = action }
    }
}
