/*
 * Declares native methods backed by the itime library, which the companion loads when the class
 * initializes.
 */
package com.briverex.itime.util

class C {
    external fun k(): String
    external fun m(input: String): String
    external fun s(): String
    external fun c(s0: Int, s1: Int, m0: Int, m1: Int, c: Int)

    companion object {
        init {
            System.loadLibrary("itime")
        }
    }
}
