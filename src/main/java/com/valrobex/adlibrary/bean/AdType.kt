package com.valrobex.adlibrary.bean

/**
 * adOrigin names an AdOrigin per weight in adPercent; times is the least gap in seconds between two
 * shows (for the splash, the background period).
 */
class AdType(val status: Boolean, val adOrigin: List<String>, val adPercent: List<Int>, val times: Int)
