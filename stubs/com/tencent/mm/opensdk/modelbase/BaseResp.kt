// Stand-in for the WeChat open SDK's BaseReq and BaseResp: a request to WeChat and its answer.
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq

abstract class BaseResp {
    @JvmField var errCode = 0
    @JvmField var errStr: String? = null
    @JvmField var openId: String? = null
    abstract val type: Int

    object ErrCode {
        const val ERR_OK = 0
        const val ERR_COMM = -1
        const val ERR_USER_CANCEL = -2
        const val ERR_AUTH_DENIED = -4
    }
}
