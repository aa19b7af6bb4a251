/*
 * Immutable value holder bundling OS, device, app build, screen size and account details; userId
 * may be null.
 */
package com.briverex.itime.bean

data class DebugInfo(
    val systemVersion: String,
    val brand: String,
    val device: String,
    val manufacture: String,
    val product: String,
    val appVersionName: String,
    val appVersionCode: Int,
    val screenSize: String,
    val userId: Long?,
    val premium: Boolean
)
