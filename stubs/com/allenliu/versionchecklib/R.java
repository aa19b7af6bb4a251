// Stand-in for the version-check library's R: its one string, kept in the app's resources.
package com.allenliu.versionchecklib;

public final class R {
    public static final class string {
        public static int versionchecklib_download_apkname = com.briverex.itime.R.string.versionchecklib_download_apkname;
    }
}
