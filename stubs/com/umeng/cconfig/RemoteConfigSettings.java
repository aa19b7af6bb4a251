// Stand-in for Umeng remote config's RemoteConfigSettings (nothing is fetched, so nothing to set).
package com.umeng.cconfig;

public class RemoteConfigSettings {
    public static class Builder {
        public Builder setAutoUpdateModeEnabled(boolean enabled) { return this; }

        public RemoteConfigSettings build() { return new RemoteConfigSettings(); }
    }
}
