// Stand-in for HTextView (com.hanks.htextview.base): a TextView that fades in each new text.
package com.hanks.htextview.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {
    private AnimationListener animationListener;

    public HTextView(Context context) { this(context, null); }

    public HTextView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setAnimationListener(AnimationListener listener) { animationListener = listener; }

    /** 0 shows nothing of the text, 1 all of it. */
    public void setProgress(float progress) { setAlpha(progress); }

    /**
     * This only fades the whole view in over 400 ms, while the library's HTextView is abstract and
     * leaves animateText to its subclasses.
     */
    public void animateText(CharSequence text) {
        setText(text);
        ValueAnimator fade = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        fade.addUpdateListener(a -> setProgress((float) a.getAnimatedValue()));
        fade.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                if (animationListener != null) animationListener.onAnimationEnd(HTextView.this);
            }
        });
        fade.start();
    }
}
