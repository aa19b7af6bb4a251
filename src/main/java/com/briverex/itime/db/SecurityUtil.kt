/*
 * Returns a random hex string from length secure random bytes, read as a non-negative number.
 */
package com.briverex.itime.db

import java.math.BigInteger
import java.security.SecureRandom

object SecurityUtil {
    fun generateRandomHexToken(length: Int): String {
        val secureRandom = SecureRandom()
        val token = ByteArray(length)
        secureRandom.nextBytes(token)
        return BigInteger(1, token).toString(16) //hex encoding
    }
}
