package com.valrobex.adlibrary.ad

import android.app.Activity

/**
 * @Description 广告基类
 */
abstract class AbstractAd(activity: Activity) {

}
