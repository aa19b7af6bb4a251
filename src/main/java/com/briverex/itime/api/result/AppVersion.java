package com.briverex.itime.api.result;

/** A released app version. */
public class AppVersion {
    public String versionCode;
    public String versionName;
    public String content;
    public String url;
}
