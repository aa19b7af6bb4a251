// Stand-in for Umeng remote config's UMRemoteConfig: no config is ever fetched, so no listener is
// called and every key answers null (the caller's own default applies).
package com.umeng.cconfig;

import android.content.Context;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

public class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    public static UMRemoteConfig getInstance() { return INSTANCE; }

    public void init(Context context) {}

    public void setDefaults(int xmlRes) {}

    public void setConfigSettings(RemoteConfigSettings settings) {}

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {}

    public void activeFetchConfig() {}

    public String getConfigValue(String key) { return null; }
}
