// Stand-in for Umeng share's WXCallbackActivity: the WeChat callback screen, handing WeChat's intent to the SDK.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXAPIFactory.createWXAPI(this, PlatformConfig.wxAppId, false).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) { finish(); }

    /**
     * WeChat's response is dropped in this stub, while Umeng's activity passes it to its WeChat
     * handler.
     */
    @Override
    public void onResp(BaseResp resp) { finish(); }
}
