package com.valrobex.adlibrary.bean

/**
 * One page's ads, stored per page by AdUtil; a missing kind shows nothing.
 */
class AdPager(
    val spread_screen: AdType?,
    val banner_screen: AdType?,
    val native_screen: AdType?,
    val insert_screen: AdType?,
    val incentive_video: AdType?
)
