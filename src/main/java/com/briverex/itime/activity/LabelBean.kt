/*
 * Plain data holder pairing a label's id and name with an integer count.
 */
package com.briverex.itime.activity

data class LabelBean(
    val id: Long,
    val name: String,
    val count: Int
)
