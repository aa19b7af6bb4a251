/*
 * Holds six string fields of one reply; equality is by value.
 */
package com.briverex.itime.api.result

data class AliResponse(
    val code: String, val msg: String,
    val subCode: String, val subMsg: String,
    val httpBody: String, val sign: String
)
