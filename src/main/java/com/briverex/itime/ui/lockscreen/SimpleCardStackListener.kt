package com.briverex.itime.ui.lockscreen

import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction

/** A CardStackListener doing nothing; subclasses override the events they need. */
open class SimpleCardStackListener : CardStackListener {
    override fun onCardSwiped(direction: Direction?) {}
}
