package com.briverex.itime.api.result.enums

enum class MediaRatio { RATIO_9_16, RATIO_8_5 }
