package com.briverex.itime.service

/** Handed to MyApplication at start-up (PrivacyUtil). */
class MomentService
