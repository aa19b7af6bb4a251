// Stand-in for CardStackView's Direction: the ways a card can be swiped.
package com.yuyakaido.android.cardstackview

enum class Direction {
    Left, Right, Top, Bottom;

    companion object {
        @JvmField val HORIZONTAL = listOf(Left, Right)
        @JvmField val FREEDOM = values().toList()
    }
}
