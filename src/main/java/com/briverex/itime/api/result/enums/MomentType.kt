package com.briverex.itime.api.result.enums

enum class MomentType { COUNTDOWN, TIME_PROGRESS, COUNT, ANNIVERSARY, BIRTHDAY, TIME_USAGE }
