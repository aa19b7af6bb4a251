package com.briverex.itime.api.result.enums

enum class MediaType { PICTURE, VIDEO }
