/*
 * Receives the WeChat SDK callback for a login request: onCreate hands the launching intent to the
 * SDK, which calls back into onReq or onResp. A granted authorization code is exchanged for an
 * access token, its openid is registered as a third-party account, and then that account is logged
 * in, each step through RegisterLogin. Cancel, denial and other error codes just close the
 * activity.
 */
package com.valrobex.gouyu.wxapi

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast

class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    /**
     * Created lazily, on the first successful response.
     */
    private val registerLogin:RegisterLogin by lazy { RegisterLogin(this) }
    init {

        // Runs at construction, before onCreate.
        iLog("微信回调成功")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)    //状态栏变色
            .statusBarDarkFont(true)
            .init()
        val api=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // Dispatches the response carried in the intent to onReq or onResp on this handler.
        api.handleIntent(intent,this)

    }

    override fun onReq(req: BaseReq?) {
        iLog("微信回调onReq()方法")
    }

    override fun onResp(baseResp: BaseResp?) {
        baseResp?.run {
            when(errCode){
                BaseResp.ErrCode.ERR_OK -> {
                    this@WXEntryActivity.eLog("用户同意授权")
                    // The cast assumes an OK response here is an authorization reply.
                    val code=(baseResp as SendAuth.Resp).code
                    registerLogin.getWechatAccessToken(code,{
                        // Registration starts only when the token reply includes an openid.
                        it.openid?.let {openId->
                            doWechatRegister(openId)
                            finish()
                        }
                    },{
                        toast(this@WXEntryActivity, it)
                        finish()
                    })

                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    this@WXEntryActivity.eLog("用户取消授权")
                    finish()
                }
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    this@WXEntryActivity.eLog("用户拒绝授权")
                    finish()
                }
                else -> {
                    finish()
                }
            }
        }
    }

    private fun doWechatRegister(openId: String) {
        registerLogin.thirdRegister(openId,"0",{
            // Both ret 200 and 700 continue to login with the same openid.
            if (it.ret==200){
                doWechatLogin(openId)
            }else if (it.ret==700){
                doWechatLogin(openId)
            }
        },{
            toast(this, "注册失败")
            finish()
        })
    }

    private fun doWechatLogin(openId: String){
        registerLogin.doThirdlyLogin(openId,"0",{
            toast(this, "登录成功")
            finish()
        },{
            toast(this, "登录失败")
            finish()
        })
    }

}
