// Stand-in for CardStackView's Duration: animation lengths in ms.
package com.yuyakaido.android.cardstackview

enum class Duration(@JvmField val duration: Int) { Normal(200) }
