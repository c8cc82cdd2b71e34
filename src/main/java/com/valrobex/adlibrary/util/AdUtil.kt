/*
 * Fetches the ad configuration from the server and stores it in SPUtil, where AdConstants and
 * other readers pick it up. askADConfig builds a GET URL from the app name, version and channel
 * and queues it on a Volley queue. The response's data object is parsed twice: as raw JSON, to
 * store each page section as a string, and as AdData, to store the splash switch, the splash
 * period and the slot IDs. The call returns at once, and the values are written later, when the
 * response arrives.
 */
package com.valrobex.adlibrary.util

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.valrobex.adlibrary.bean.AdData
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.eLog
import org.json.JSONObject

object AdUtil {
    /**
     * Created on first use from BaseConstant.context, so that context must be set before
     * askADConfig is first called.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(BaseConstant.context) }

    /**
     * 请求广告配置
     */
    fun askADConfig(
        version: String = BaseConstant.context.packageManager.getPackageInfo(BaseConstant.context.packageName, 0).versionName,
        channel: String = BaseConstant.channel,
        name: String = BaseConstant.context.packageName
    ) {

        // For example, name com.example.app, version 1.0 and channel x give
        // ...?name=com.example.app&version=1.0&channel=x after the server URL.
        val url = "${BaseConstant.serverUrl}/ytkapplicaton/anTwxgouyufanyi?name=$name&version=$version&channel=$channel"

        eLog(this@AdUtil, url, "广告url")
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener { jsonObject: JSONObject ->

            try {
                // getJSONObject throws if data is missing, which skips every write below.
                val dataJson = jsonObject.getJSONObject("data")
                val gson = Gson()
                val adData: AdData = gson.fromJson(dataJson.toString(), AdData::class.java)

                // optString stores each page section as its JSON text, and a missing section gets
                // optString's fallback instead of throwing.
                SPUtil.getInstance().putString(AdConstants.START_PAGE, dataJson.optString(AdConstants.START_PAGE))
                SPUtil.getInstance().putString(AdConstants.HOME_PAGE, dataJson.optString(AdConstants.HOME_PAGE))
                SPUtil.getInstance().putString(AdConstants.cat_page, dataJson.optString(AdConstants.cat_page))
                SPUtil.getInstance().putString(AdConstants.dog_page, dataJson.optString(AdConstants.dog_page))
                SPUtil.getInstance().putString(AdConstants.zoo_page, dataJson.optString(AdConstants.zoo_page))
                SPUtil.getInstance().putString(AdConstants.exit_page, dataJson.optString(AdConstants.exit_page))
                SPUtil.getInstance().putString(AdConstants.setting_page, dataJson.optString(AdConstants.setting_page))

                // Defaults to false when start_page or spread_screen is null.
                SPUtil.getInstance().putBoolean(AdConstants.AD_SPLASH_STATUS, adData.start_page?.spread_screen?.status ?: false)
                // Defaults to 5 when start_page, spread_screen or times is null.
                SPUtil.getInstance().putInt(AdConstants.AD_SPREAD_PERIOD, adData.start_page?.spread_screen?.times ?: 5)

                // Runs only when advertisement is non-null. Inside apply, the bare names refer to
                // that object's fields, not to AdConstants, and each key string must match the one
                // AdConstants reads.
                adData.advertisement?.apply {
                    SPUtil.getInstance()
                        .putString("kTouTiaoAppKey", kTouTiaoAppKey)
                        .putString("kTouTiaoKaiPing", kTouTiaoKaiPing)
                        .putString("kTouTiaoBannerKey", kTouTiaoBannerKey)
                        .putString("kTouTiaoChaPingKey", kTouTiaoChaPingKey)
                        .putString("kTouTiaoSeniorKey", kTouTiaoSeniorKey)
                        .putString("kTouTiaoJiLiKey", kTouTiaoJiLiKey)

                        .putString("kGDTMobSDKAppKey", kGDTMobSDKAppKey)
                        .putString("kGDTMobSDKChaPingKey", kGDTMobSDKChaPingKey)
                        .putString("kGDTMobSDKKaiPingKey", kGDTMobSDKKaiPingKey)
                        .putString("kGDTMobSDKBannerKey", kGDTMobSDKBannerKey)
                        .putString("kGDTMobSDKNativeKey", kGDTMobSDKNativeKey)
                        .putString("kGDTMobSDKJiLiKey", kGDTMobSDKJiLiKey)

                }

            } catch (e: Exception) {

            }

        }, Response.ErrorListener {

        })

        // Volley sends the request in the background and delivers the response on the main thread.
        requestQueue.add(request)


    }

}
