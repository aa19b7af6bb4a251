// Stand-in for Umeng share's PlatformConfig: keeps the platform keys (the WeChat app id and file provider are used).
package com.umeng.socialize;

public class PlatformConfig {
    public static String wxAppId;
    public static String wxFileProvider;

    public static void setWeixin(String appId, String appSecret) { wxAppId = appId; }

    public static void setWXFileProvider(String authority) { wxFileProvider = authority; }

    public static void setQQZone(String appId, String appKey) {}

    public static void setQQFileProvider(String authority) {}
}
