/*
 * Holds a captcha image string and its uuid.
 */
package com.briverex.itime.api

data class CaptchaResponse(
    val img: String,
    val uuid: String
)
