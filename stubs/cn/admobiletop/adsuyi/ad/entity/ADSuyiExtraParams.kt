// Stand-in for ADSuyi's ADSuyiExtraParams: per-ad settings.
package cn.admobiletop.adsuyi.ad.entity

class ADSuyiExtraParams private constructor() {
    class Builder {
        @Suppress("UNUSED_PARAMETER")
        fun setVideoWithMute(mute: Boolean) = this
        fun build() = ADSuyiExtraParams()
    }
}
