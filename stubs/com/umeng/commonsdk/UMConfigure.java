// Stand-in for Umeng's UMConfigure (common SDK): keeps the channel; starts nothing, sends nothing.
package com.umeng.commonsdk;

import android.content.Context;
import android.text.TextUtils;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static String sChannel = "";

    /** As the SDK: no app key, no init; no channel is "Unknown". */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (!TextUtils.isEmpty(appkey)) sChannel = TextUtils.isEmpty(channel) ? "Unknown" : channel;
    }

    public static void setLogEnabled(boolean enabled) {}
}
