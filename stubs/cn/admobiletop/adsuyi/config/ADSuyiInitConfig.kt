// Stand-in for ADSuyi's ADSuyiInitConfig: the init settings, which no ad network reads here.
package cn.admobiletop.adsuyi.config

@Suppress("UNUSED_PARAMETER")
class ADSuyiInitConfig private constructor() {
    /**
     * Every setter drops its value, unlike ADSuyi's builder, which keeps them for init.
     */
    class Builder {
        fun appId(appId: String) = this
        fun debug(debug: Boolean) = this
        fun agreePrivacyStrategy(agree: Boolean) = this
        fun isCanUseOaid(can: Boolean) = this
        fun isCanUseWifiState(can: Boolean) = this
        fun isCanUseLocation(can: Boolean) = this
        fun isCanReadInstallList(can: Boolean) = this
        fun isCanUsePhoneState(can: Boolean) = this
        fun filterThirdQuestion(filter: Boolean) = this
        fun floatingAdBlockList(block: Boolean, vararg activities: String) = this
        fun setOaidCertPath(path: String) = this
        fun build() = ADSuyiInitConfig()
    }
}
