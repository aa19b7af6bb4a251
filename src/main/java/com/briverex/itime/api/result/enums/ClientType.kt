package com.briverex.itime.api.result.enums

enum class ClientType { ANDROID }
