// Stand-in for Umeng analytics' MobclickAgent: events, pages, sign-ins and errors are taken and dropped; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {}

    public static void onEvent(Context context, String eventId) {}

    public static void onEvent(Context context, String eventId, String label) {}

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {}

    public static void onPageStart(String page) {}

    public static void onPageEnd(String page) {}

    public static void onProfileSignIn(String provider, String userId) {}

    public static void onProfileSignOff() {}

    public static void reportError(Context context, Throwable error) {}
}
