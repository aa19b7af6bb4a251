// Stand-in for ADSuyi's ADSuyiError: why no ad came.
package cn.admobiletop.adsuyi.ad.error

class ADSuyiError(val code: Int, val error: String) {
    override fun toString() = "ADSuyiError(code=$code, error=$error)"
}
