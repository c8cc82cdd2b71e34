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
    private val requestQueue by lazy { Volley.newRequestQueue(BaseConstant.context) }

    /**
     * 请求广告配置
     */
    fun askADConfig(
        version: String = BaseConstant.context.packageManager.getPackageInfo(BaseConstant.context.packageName, 0).versionName,
        channel: String = BaseConstant.channel,
        name: String = BaseConstant.context.packageName
    ) {

        val urlpath = "${BaseConstant.serverUrl}/ytkapplicaton/anTwxgouyufanyi?name=$name&version=$version&channel=$channel"

        eLog(this@AdUtil, urlpath, "广告url")
        val model = JsonObjectRequest(Request.Method.GET, urlpath, null, Response.Listener { jsonObject: JSONObject ->

            try {
                val methodJson = jsonObject.getJSONObject("data")
                val gson = Gson()
                val obj: AdData = gson.fromJson(methodJson.toString(), AdData::class.java)

                SPUtil.getInstance().putString(AdConstants.START_PAGE, methodJson.optString(AdConstants.START_PAGE))
                SPUtil.getInstance().putString(AdConstants.HOME_PAGE, methodJson.optString(AdConstants.HOME_PAGE))
                SPUtil.getInstance().putString(AdConstants.cat_page, methodJson.optString(AdConstants.cat_page))
                SPUtil.getInstance().putString(AdConstants.dog_page, methodJson.optString(AdConstants.dog_page))
                SPUtil.getInstance().putString(AdConstants.zoo_page, methodJson.optString(AdConstants.zoo_page))
                SPUtil.getInstance().putString(AdConstants.exit_page, methodJson.optString(AdConstants.exit_page))
                SPUtil.getInstance().putString(AdConstants.setting_page, methodJson.optString(AdConstants.setting_page))

                SPUtil.getInstance().putBoolean(AdConstants.AD_SPLASH_STATUS, obj?.start_page?.spread_screen?.status ?: false)
                SPUtil.getInstance().putInt(AdConstants.AD_SPREAD_PERIOD, obj?.start_page?.spread_screen?.times ?: 5)

                obj?.advertisement?.apply {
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

        requestQueue.add(model)


    }

}
