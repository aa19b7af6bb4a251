// Stand-in for CardStackView's CardStackListener: what the card stack reports.
package com.yuyakaido.android.cardstackview;

import android.view.View;

/**
 * Empty defaults here, while the library's methods are abstract.
 */
public interface CardStackListener {
    default void onCardDragging(Direction direction, float ratio) {}
    default void onCardSwiped(Direction direction) {}
    default void onCardRewound() {}
    default void onCardCanceled() {}
    default void onCardAppeared(View view, int position) {}
    default void onCardDisappeared(View view, int position) {}
}
