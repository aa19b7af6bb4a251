// Stand-in for Umeng remote config's OnConfigStatusChangedListener: told when a fetched config arrives and is active.
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
