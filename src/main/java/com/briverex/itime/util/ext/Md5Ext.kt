/*
 * Returns the MD5 digest of a string's UTF-8 bytes as lowercase hex, zero-padded to 32 characters.
 */
package com.briverex.itime.util.ext

import java.math.BigInteger
import java.security.MessageDigest

fun String.md5(): String {
    val instance: MessageDigest = MessageDigest.getInstance("MD5")
    instance.update(toByteArray())
    return BigInteger(1, instance.digest()).toString(16).padStart(32, '0')
}
