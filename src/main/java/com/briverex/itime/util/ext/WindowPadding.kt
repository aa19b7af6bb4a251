package com.briverex.itime.util.ext

/** A view's own padding, kept before window insets are added to it. */
data class WindowPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)
