package com.briverex.itime.api.service

/** Google Play's server calls: the app makes none yet (its purchases are checked on the device). */
interface GoogleApi
