/*
 * Keeps the signed-in user as JSON in SPUtil under one key and exposes the parsed object through a
 * shared LiveData. updateUserInfo stores the raw string first. refreshUserInfo then reads it back,
 * parses it with Gson, publishes the result and sets BaseConstant.isNoAd from the vip field.
 * Instances are filled only by Gson, since every property setter is private.
 */
package com.renlalio.baselibrary.bean

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil

class LoginBean {

    companion object {
        /**
         * The write in updateUserInfo and both reads use this key, so all three must stay the
         * same.
         */
        private const val LOGIN_INFO = "login_info_key"

        /**
         * Read once when the companion is first used; missing or unparseable stored JSON yields
         * null. This load does not set BaseConstant.isNoAd.
         */
        val liveData = run {
            val bean = try {
                Gson().fromJson(SPUtil.instance.getString(LOGIN_INFO), LoginBean::class.java)
            } catch (e: Exception) {
                null
            }
            MutableLiveData(bean)
        }

        /**
         * Re-reads storage rather than taking the caller's string, so the published value is
         * whatever SPUtil returns; a parse failure publishes null and clears the ad flag.
         */
        private fun refreshUserInfo(): LoginBean? {
            val loginBean = try {
                Gson().fromJson(SPUtil.instance.getString(LOGIN_INFO), LoginBean::class.java)
            } catch (e: Exception) {
                null
            }
            // LiveData.setValue must run on the main thread, so updateUserInfo has to be called
            // from it.
            liveData.value = loginBean
            // For example, vip = 2 gives true, while vip = 0 or a null result gives false.
            BaseConstant.isNoAd = loginBean != null && loginBean.vip > 0
            return loginBean
        }

        /**
         * Expects the full user JSON. The write must come before the refresh, because the refresh
         * reads the value back from storage.
         */
        fun updateUserInfo(str: String) {
            SPUtil.instance.putString(LOGIN_INFO, str)
            refreshUserInfo()
        }
    }

    /**
     * Fields keep these defaults (0 or null) when the JSON has no matching key; Gson sets them by
     * reflection despite the private setters.
     */
    var id: Long = 0
        private set
    var now: String? = null
        private set
    var uuidfirst: String? = null
        private set
    var lastuuid: String? = null
        private set
    var adduuid: String? = null
        private set
    var channelid: String? = null
        private set
    var addplat = 0
        private set
    var addver: String? = null
        private set
    var lastip: String? = null
        private set
    var addip: String? = null
        private set
    var addtime: String? = null
        private set
    var lastver: String? = null
        private set
    var lastplat: String? = null
        private set
    var lasttime: String? = null
        private set
    var activetime: String? = null
        private set
    var activedays = 0
        private set
    var logincount = 0
        private set
    var password: String? = null
        private set
    var openid: String? = null
        private set
    var mobile: String? = null
        private set
    var unique: String? = null
        private set
    var nickname: String? = null
        private set

    //类型
    var type = 0
        private set

    //是否封号
    var isforbid = 0
        private set

    //封号到什么时候
    var forbidtime: String? = null
        private set

    //封号原因
    var forbidreason: String? = null
        private set
    var checkpass: String? = null
        private set

    //合作商
    var partner: String? = null
        private set

    //信用度
    var credit = 0
        private set

    //金币余额
    var goldcoin = 0
        private set
    var cdrtime = 0
        private set
    var cdrcount = 0
        private set
    var amountmoney: String? = null
        private set
    var chargeold = 0
        private set
    var chargecount = 0
        private set
    var invitation = 0
        private set
    var smallcash = 0
        private set

    //拨打费率
    var callprice = 0
        private set

    //视频费率
    var videoprice = 0
        private set
    var usertype = 0
        private set
    /**
     * Any value above zero counts as VIP when refreshUserInfo sets BaseConstant.isNoAd.
     */
    var vip = 0
        private set

    //vip到期时间
    var vipexpiretime: String? = null
        private set
    var star = 0
        private set
    var concern = 0
        private set
    var concerned = 0
        private set
    var report = 0
        private set
    var noticeid = 0
        private set

    //礼物
    var gifts: String? = null
        private set
    var medals: String? = null
        private set
    var rich = 0
        private set

    //魅力
    var charm = 0
        private set
    var tv = 0
        private set
    var tvreceivecall = 0
        private set
    var virginid = 0
        private set
    var partnertime: String? = null
        private set
    var partnerlevel = 0
        private set
    var offlinemsg = 0
        private set
    var view = 0
        private set
}
