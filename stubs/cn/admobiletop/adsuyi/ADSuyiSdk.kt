// Stand-in for the ADSuyi ad SDK entry: init reports success; no ad network is reached.
package cn.admobiletop.adsuyi

import android.content.Context
import cn.admobiletop.adsuyi.config.ADSuyiInitConfig
import cn.admobiletop.adsuyi.listener.ADSuyiInitListener

class ADSuyiSdk private constructor() {
    fun init(context: Context, config: ADSuyiInitConfig, listener: ADSuyiInitListener?) {
        listener?.onSuccess()
    }

    companion object {
        private val instance = ADSuyiSdk()
        @JvmStatic fun getInstance() = instance
    }
}
