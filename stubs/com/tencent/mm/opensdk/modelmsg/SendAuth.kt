// Stand-in for the WeChat open SDK's SendAuth: the sign-in request and WeChat's answer with the auth code.
package com.tencent.mm.opensdk.modelmsg

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

class SendAuth private constructor() {
    class Req : BaseReq() {
        @JvmField var scope: String? = null
        @JvmField var state: String? = null
    }

    class Resp : BaseResp() {
        @JvmField var code: String? = null
        @JvmField var state: String? = null
        override val type get() = ConstantsAPI.COMMAND_SENDAUTH
    }
}
