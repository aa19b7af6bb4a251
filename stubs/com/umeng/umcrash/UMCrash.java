// Stand-in for Umeng APM's UMCrash: a custom crash log is dropped; nothing is kept or sent.
package com.umeng.umcrash;

public class UMCrash {
    public static void generateCustomLog(String log, String type) {}
}
