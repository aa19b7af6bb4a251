package com.briverex.itime.api.service

typealias ICalendarTokenApi = com.briverex.itime.api.ICalendarApi
