// Stand-in for the WeChat open SDK's ConstantsAPI: the command types the app and the stand-in WeChat use.
package com.tencent.mm.opensdk.constants

object ConstantsAPI {
    const val COMMAND_SENDAUTH = 1
    const val COMMAND_PAY_BY_WX = 5
}
