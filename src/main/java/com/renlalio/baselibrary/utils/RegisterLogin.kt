/*
 * Talks to the account server and to WeChat's token endpoint through one Volley queue. Every
 * public call goes through send, which sends form fields or makes a GET and hands the answer text
 * to a success lambda. Network errors become NET_ERROR, and JSON parse errors thrown inside that
 * lambda become DATA_ERROR. Password calls send only the MD5. The sign-in calls end in saveLogin,
 * which checks ret, stores the user data and passes the resulting LoginBean on.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.bean.RegisterBean
import com.renlalio.baselibrary.bean.WechatTokenBean
import com.renlalio.baselibrary.toMd5
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Client of the account server. Volley delivers every answer on the main thread, so the callbacks
 * may touch views and LoginBean.liveData directly.
 */
class RegisterLogin(context: Context) {
    /**
     * Built on the application context, so the queue does not hold the caller's activity; each
     * RegisterLogin has its own queue.
     */
    private val queue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    companion object {
        private const val NET_ERROR = "网络异常"
        private const val DATA_ERROR = "服务器异常"
        // SPUtil key under which a different token URL base can replace WECHAT_TOKEN_URL.
        private const val WECHAT_TOKEN_URL_KEY = "wechat_token_url"
        private const val WECHAT_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token"
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET"
    }

    fun requestVerificationCode(phoneNum: String, successFun: (RegisterBean) -> Unit, failedFun: (String) -> Unit) {
        post("/user/sendcode", mapOf("phone" to phoneNum), failedFun) {
            // The answer is parsed into RegisterBean without checking ret, so the caller has to
            // read ret and msg itself.
            successFun(Gson().fromJson(it, RegisterBean::class.java))
        }
    }

    /** The server keeps only the MD5 of the password. */
    fun registerPhone(
        phoneNum: String, password: String, verification: String,
        successFun: (String) -> Unit, failedFun: (String) -> Unit
    ) {
        // successFun gets the raw answer text, and ret is not checked here.
        post("/user/register", mapOf("phone" to phoneNum, "password" to password.toMd5(), "code" to verification), failedFun, successFun)
    }

    fun modifyPassword(
        phoneNum: String, password: String, verification: String,
        successFun: (String) -> Unit, failedFun: (String) -> Unit
    ) {
        post("/user/modifypwd", mapOf("phone" to phoneNum, "password" to password.toMd5(), "code" to verification), failedFun, successFun)
    }

    /** [isMd5] is true when [password] is already the stored MD5 (taken from the saved user info). */
    fun loginPhone(
        phoneNum: String?, password: String,
        successFun: (LoginBean) -> Unit, failedFun: (String) -> Unit, isMd5: Boolean = false
    ) {
        // A null phone is sent as an empty field. A saved hash is passed with isMd5 true so it is
        // not hashed twice; with isMd5 false, "abc" goes out as the MD5 of "abc".
        val params = mapOf("phone" to (phoneNum ?: ""), "password" to if (isMd5) password else password.toMd5())
        post("/user/login", params, failedFun) { saveLogin(it, successFun, failedFun) }
    }

    fun doThirdlyLogin(openid: String, type: String, successFun: (LoginBean) -> Unit, failedFun: (String) -> Unit) {
        post("/user/thirdlogin", mapOf("openid" to openid, "type" to type), failedFun) {
            saveLogin(it, successFun, failedFun)
        }
    }

    fun thirdRegister(openid: String, type: String, successFun: (RegisterBean) -> Unit, failedFun: (String) -> Unit) {
        post("/user/thirdregister", mapOf("openid" to openid, "type" to type), failedFun) {
            successFun(Gson().fromJson(it, RegisterBean::class.java))
        }
    }

    fun writeOff(id: Long, successFun: () -> Unit, failedFun: (String) -> Unit) {
        post("/user/writeoff", mapOf("id" to id.toString()), failedFun) {
            val json = JSONObject(it)
            // optInt gives 0 when ret is missing, so such an answer fails with msg, or with the
            // default text when msg is absent.
            if (json.optInt("ret") == 200) successFun() else failedFun(json.optString("msg", "注销失败"))
        }
    }

    /** Exchanges the code from WeChat's auth answer for the token and openid. */
    fun getWechatAccessToken(code: String, successFun: (WechatTokenBean) -> Unit, failedFun: (String) -> Unit) {
        val base = SPUtil.getInstance().getString(WECHAT_TOKEN_URL_KEY, WECHAT_TOKEN_URL)
        // Only the code is URL-encoded; the app id and the secret go into the URL as written.
        val url = "$base?appid=$WECHAT_APP_ID&secret=$WECHAT_APP_SECRET" +
                "&code=${URLEncoder.encode(code, "UTF-8")}&grant_type=authorization_code"
        send(Request.Method.GET, url, null, failedFun) {
            val bean = Gson().fromJson(it, WechatTokenBean::class.java)
            // When WeChat answers with an error, openid stays null and its errmsg is passed on. A
            // body that is not JSON makes JSONObject throw, and send reports that as DATA_ERROR.
            if (bean.openid != null) successFun(bean) else failedFun(JSONObject(it).optString("errmsg", "授权失败"))
        }
    }

    /** On ret 200 stores the user JSON (this refreshes LoginBean.liveData) and passes the parsed user on. */
    private fun saveLogin(text: String, successFun: (LoginBean) -> Unit, failedFun: (String) -> Unit) {
        // Text that is not JSON, or a ret-200 answer without a data object, throws JSONException
        // here, and send turns it into DATA_ERROR.
        val json = JSONObject(text)
        if (json.optInt("ret") != 200) {
            failedFun(json.optString("msg", "登录失败"))
            return
        }
        LoginBean.updateUserInfo(json.getJSONObject("data").toString())
        // If liveData holds no user after the update, the call fails with DATA_ERROR instead of
        // succeeding.
        LoginBean.liveData.value?.let { successFun(it) } ?: failedFun(DATA_ERROR)
    }

    private fun post(path: String, params: Map<String, String>, failedFun: (String) -> Unit, successFun: (String) -> Unit) {
        send(Request.Method.POST, BaseConstant.serverUrl + path, params, failedFun, successFun)
    }

    /** [params] go as a form body; an answer that is not the expected JSON counts as a failure. */
    private fun send(
        method: Int, url: String, params: Map<String, String>?,
        failedFun: (String) -> Unit, successFun: (String) -> Unit
    ) {
        // The catch wraps the whole success lambda, so a JSONException or JsonParseException
        // thrown by a caller's callback is also reported as DATA_ERROR. Other exceptions are not
        // caught here.
        val request = object : StringRequest(method, url, Response.Listener { text ->
            try {
                successFun(text)
            } catch (e: JSONException) {
                fail(e, DATA_ERROR, failedFun)
            } catch (e: JsonParseException) {
                fail(e, DATA_ERROR, failedFun)
            }
        }, Response.ErrorListener { fail(it, NET_ERROR, failedFun) }) {
            // Volley reads getParams only for POST and PUT, so the GET to WeChat sends no body;
            // null params also mean no body.
            override fun getParams(): MutableMap<String, String>? = params?.toMutableMap()
        }
        queue.add(request)
    }

    /**
     * The exception text goes to eLog, while the user-facing callback gets only the fixed message.
     */
    private fun fail(e: Exception, message: String, failedFun: (String) -> Unit) {
        this.eLog(e.toString())
        failedFun(message)
    }
}
