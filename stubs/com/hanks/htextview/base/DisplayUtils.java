// Stand-in for HTextView's DisplayUtils: dp to px.
package com.hanks.htextview.base;

import android.content.res.Resources;

public class DisplayUtils {
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
