// Stand-in for the WeChat open SDK's WXLaunchMiniProgram: the request to open a mini program (the stand-in WeChat answers none).
package com.tencent.mm.opensdk.modelbiz

import com.tencent.mm.opensdk.modelbase.BaseReq

class WXLaunchMiniProgram private constructor() {
    class Req : BaseReq() {
        @JvmField var userName: String? = null
        @JvmField var path: String? = null
        @JvmField var miniprogramType = 0
    }
}
