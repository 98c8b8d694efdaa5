package com.example.transsion.model

/**
 * No field of it is read anywhere, so it keeps none; the reflective Moshi adapter skips its keys.
 */
class VipInfo
