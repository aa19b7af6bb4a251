// Stand-in for ADSuyi's ADSuyiInitListener: the outcome of SDK init.
package cn.admobiletop.adsuyi.listener

interface ADSuyiInitListener {
    fun onSuccess()
    fun onFailed(msg: String?)
}
