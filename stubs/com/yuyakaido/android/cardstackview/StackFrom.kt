// Stand-in for CardStackView's StackFrom: the side the cards below the top one peek out at.
package com.yuyakaido.android.cardstackview

enum class StackFrom { None, Bottom }
