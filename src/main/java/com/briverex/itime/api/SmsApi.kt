package com.briverex.itime.api

typealias SmsApi = com.briverex.itime.api.service.SmsApi
