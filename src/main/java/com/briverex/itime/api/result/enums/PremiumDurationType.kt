package com.briverex.itime.api.result.enums

enum class PremiumDurationType { MONTHLY, YEARLY, PERMANENT }
