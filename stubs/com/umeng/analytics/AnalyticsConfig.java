// Stand-in for Umeng analytics' AnalyticsConfig: the channel UMConfigure.init settled on.
package com.umeng.analytics;

import android.content.Context;
import com.umeng.commonsdk.UMConfigure;

public class AnalyticsConfig {
    public static String getChannel(Context context) { return UMConfigure.sChannel; }
}
