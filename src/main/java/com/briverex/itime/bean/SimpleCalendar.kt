package com.briverex.itime.bean

/** A calendar of the device's calendar provider. */
data class SimpleCalendar(val id: Int, val name: String)
