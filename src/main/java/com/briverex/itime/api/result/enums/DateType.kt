package com.briverex.itime.api.result.enums

enum class DateType { SOLAR, LUNAR }
