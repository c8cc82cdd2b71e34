/*
 * Signs the user in by phone and password through RegisterLogin, with both fields prefilled from
 * values saved in SPUtil, or starts a WeChat authorization whose answer another activity handles.
 * Registration and password reset open RegisterActivity for a result. When it reports
 * LOGIN_SUCCESS this screen closes, just as it does after its own successful sign-in.
 */
package com.renlalio.baselibrary.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.toast

class SignActivity : AppCompatActivity(R.layout.activity_sign) {
    /**
     * Lazy, so RegisterLogin and its request queue are built only when the user first taps sign
     * in.
     */
    private val registerLogin by lazy { RegisterLogin(this) }

    companion object {
        /**
         * The register and forgot-password launches share this code, so onActivityResult treats
         * them the same.
         */
        private const val REQUEST_REGISTER = 1
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).init()
        val phoneEdit = findViewById<EditText>(R.id.phoneEdit)
        val passwordEdit = findViewById<EditText>(R.id.passwordEdit)
        // RegisterActivity saves these after registering or resetting the password.
        phoneEdit.setText(SPUtil.getInstance().getString("phone_number_k", ""))
        passwordEdit.setText(SPUtil.getInstance().getString("password_k", ""))
        findViewById<View>(R.id.goBack).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.signIn).setOnClickListener {
            val phoneNum = phoneEdit.text.toString()
            val password = passwordEdit.text.toString()
            // The checks run in order: a blank phone is reported before the password is looked at,
            // and no request is sent while either one is blank.
            when {
                phoneNum.isBlank() -> toast(this, "手机号不能为空")
                password.isBlank() -> toast(this, "密码不能为空")
                else -> registerLogin.loginPhone(phoneNum = phoneNum, password = password, successFun = {
                    toast(this, "登录成功")
                    finish()
                }, failedFun = { t ->
                    toast(this, t)
                })
            }
        }
        findViewById<View>(R.id.register).setOnClickListener {
            startActivityForResult(RegisterActivity.getIntent(this, RegisterActivity.FLAG_REGISTER), REQUEST_REGISTER)
        }
        findViewById<View>(R.id.forgetPassword).setOnClickListener {
            startActivityForResult(RegisterActivity.getIntent(this, RegisterActivity.FLAG_PASSWORD), REQUEST_REGISTER)
        }
        findViewById<View>(R.id.wechatLogin).setOnClickListener {
            // A new API object is created on every tap. When WeChat is missing, the tap stops at
            // the toast and nothing is registered or sent.
            val api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false)
            if (!api.isWXAppInstalled) {
                toast(this, "未安装微信")
                return@setOnClickListener
            }
            api.registerApp(WECHAT_APP_ID)
            // WeChat answers through WXEntryActivity, which finishes the sign-in.
            api.sendReq(SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                // The state value travels to WeChat and comes back with the answer.
                state = "wechat_login"
            })
        }
    }

    /**
     * Any other request or result code keeps this screen open, so the user can still sign in here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RegisterActivity signs in by itself after registering or resetting the password.
        if (requestCode == REQUEST_REGISTER && resultCode == RegisterActivity.LOGIN_SUCCESS) {
            finish()
        }
    }
}
