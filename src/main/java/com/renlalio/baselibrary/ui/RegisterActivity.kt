/*
 * Registers a phone account or resets its password, chosen by a flag extra, and then logs in with
 * the same phone number and password. One text watcher on the three input fields sets the selected
 * state of the code button and the submit view, and each click handler checks that state or the
 * field contents before calling RegisterLogin. A successful code request disables the button and
 * schedules a CountdownTask on the shared Timer, which re-enables it after 60 ticks. A successful
 * register or reset stores the credentials in SPUtil, logs in, and finishes with LOGIN_SUCCESS.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.bean.RegisterBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class RegisterActivity : AppCompatActivity(R.layout.activity_register) {
    /** 倒计时任务 */
    internal  var timerTask: TimerTask? = null
    /**
     * One Timer runs every countdown. It is cancelled in onDestroy, and a cancelled
     * java.util.Timer throws IllegalStateException if asked to schedule again.
     */
    private var timer = Timer()
    /**
     * Assigned at the end of onCreate. Each ?. call below does nothing while it is null.
     */
    private var registerLogin: RegisterLogin? = null

    /**
     * A missing extra falls back to register, so starting this screen without getIntent gives
     * registration.
     */
    private val flag: String by lazy {
        intent?.getStringExtra(FLAG_KEY) ?: FLAG_REGISTER
    }

    companion object {
        /** [flag]的含义：1.“register”，表示注册；2.“password”，表示找回密码 */
        fun getIntent(context: Context, flag: String): Intent {
            val intent = Intent(context, RegisterActivity::class.java)
            when (flag) {
                FLAG_PASSWORD, FLAG_REGISTER -> intent.putExtra(FLAG_KEY, flag)
                else -> throw IllegalArgumentException("flag只能取“register”和“password”")
            }
            return intent
        }

        private const val FLAG_KEY = "flag_key"
        const val FLAG_REGISTER = "register"
        const val FLAG_PASSWORD = "password"
        const val LOGIN_SUCCESS = 201
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).init()
        // A flag matching neither constant leaves the layout's own title text.
        when (flag) {
            FLAG_REGISTER -> findViewById<TextView>(R.id.titleText).text = "注册账号"
            FLAG_PASSWORD -> findViewById<TextView>(R.id.titleText).text = "找回密码"
        }
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // The watcher is shared by all three fields, so the phone field is read
                    // whichever one changed; the button is selected only for exactly 11
                    // characters, all '0' to '9'.
                    val phone = findViewById<EditText>(R.id.userNameEdit).text
                    findViewById<Button>(R.id.verification).isSelected =
                        phone.length == 11 && phone.all { it >= '0' && it <= '9' }
                    // The submit view is selected only when all three fields contain a
                    // non-whitespace character. Its click handler checks the fields again and does
                    // not read this state.
                    findViewById<TextView>(R.id.sign).isSelected = !findViewById<EditText>(R.id.userNameEdit).text.isBlank()
                            && !findViewById<EditText>(R.id.verificationEdit).text.isBlank()
                            && !findViewById<EditText>(R.id.passwordEdit).text.isBlank()
                }
            }

        }
        findViewById<EditText>(R.id.userNameEdit).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.verificationEdit).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.passwordEdit).addTextChangedListener(textWatcher)
        findViewById<Button>(R.id.verification).setOnClickListener {
            val phoneNum = findViewById<EditText>(R.id.userNameEdit).text.toString()
            // An unselected button means the phone field is empty or is not 11 digits. For
            // example, ten digits gives the second message.
            if (!it.isSelected) {
                if (phoneNum.isEmpty()) {
                    toast(this, "请先输入手机号，再获取验证码")
                } else {
                    toast(this, "请输入正确的手机号")
                }
                return@setOnClickListener
            }
            if (!it.isEnabled) {
                // 倒计时期间按钮被禁用
                toast(this, "请等满60s后再试")
                return@setOnClickListener
            }
            // The button itself is passed as the view that shows the countdown.
            requestVerification(phoneNum, findViewById(R.id.verification))
        }
        findViewById<TextView>(R.id.sign).setOnClickListener {
            val phoneNum = findViewById<EditText>(R.id.userNameEdit).text.toString()
            val verification = findViewById<EditText>(R.id.verificationEdit).text.toString()
            val password = findViewById<EditText>(R.id.passwordEdit).text.toString()
            // The checks run in order and only the first failure is shown. The phone check here
            // tests length only, not digits.
            when {
                phoneNum.length != 11 -> toast(this, "手机号格式错误")
                verification.isBlank() -> toast(this, "验证码不能为空")
                password.isBlank() -> toast(this, "密码不能为空")
                else -> when (flag) {
                    FLAG_PASSWORD -> retrievePassword(phoneNum, password, verification)
                    FLAG_REGISTER -> register(phoneNum, password, verification)
                }
            }
        }
        registerLogin = RegisterLogin(this)
    }

    private fun requestVerification(phoneNum: String, textView: TextView) {
        // ret 200 starts the countdown and ret 700 shows a message. Any other ret shows nothing
        // and leaves the button usable.
        registerLogin?.requestVerificationCode(phoneNum = phoneNum, successFun = { registerBean: RegisterBean ->
            when (registerBean.ret) {
                200 -> {
                    toast(this, "发送成功")
                    textView.isEnabled = false
                    timerTask = CountdownTask(this, textView)
                    // The first tick comes after 1000 ms and repeats every 1000 ms, so the button
                    // is re-enabled about 60 s after the send.
                    timer.schedule(timerTask, 1000, 1000)
                }
                700 -> toast(this, "号码已被注册")
            }
        }, failedFun = { errorMes ->
            toast(this, errorMes)
        })
    }

    private fun register(phoneNum: String, password: String, verification: String) {
        // The success callback receives raw text that is parsed here. If parsing fails, the error
        // is reported to MobclickAgent, a message is shown, json stays null and nothing else
        // happens.
        registerLogin?.registerPhone(
            phoneNum = phoneNum,
            password = password,
            verification = verification,
            successFun = { t ->
                var json: JSONObject? = null
                try {
                    json = JSONObject(t)
                } catch (e: Exception) {
                    MobclickAgent.reportError(this, e)
                    toast("服务器异常")
                }
                json?.let {
                    // On ret 200, the phone and password are saved under phone_number_k and
                    // password_k before logging in. Any other ret shows the server's msg field.
                    if (it.getInt("ret") == 200) {
                        toast(this, "注册成功")
                        SPUtil.getInstance().putString("phone_number_k", phoneNum)
                            .putString("password_k", password)
                        login(phoneNum, password)
                    } else {
                        val msg = it.getString("msg")
                        toast(this, msg)
                    }
                }
            },
            failedFun = { t ->
                toast(this, t)
            }
        )
    }

    private fun retrievePassword(phoneNum: String, password: String, verification: String) {
        // Follows the same parse, report, store and login steps as register, with only the success
        // message differing.
        registerLogin?.modifyPassword(
            phoneNum = phoneNum,
            password = password,
            verification = verification,
            successFun = { t ->
                var json: JSONObject? = null
                try {
                    json = JSONObject(t)
                } catch (e: Exception) {
                    MobclickAgent.reportError(this, e)
                    toast("服务器异常")
                }
                json?.let {
                    if (it.getInt("ret") == 200) {
                        toast(this, "修改密码成功")
                        SPUtil.getInstance().putString("phone_number_k", phoneNum)
                            .putString("password_k", password)
                        login(phoneNum, password)
                    } else {
                        toast(this, it.getString("msg"))
                    }
                }
            },
            failedFun = { t ->
                toast(this, t)
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the Timer discards any scheduled countdown, so it stops posting view updates
        // after the activity is gone.
        timer.cancel()
    }

    private fun login(phoneNum: String, password: String) {
        // On success, the caller receives LOGIN_SUCCESS and the screen closes. On failure, the
        // message is logged and shown, and the user stays here with credentials already saved.
        registerLogin?.loginPhone(
            phoneNum = phoneNum,
            password = password,
            successFun = { _: LoginBean ->
                toast(this, "登录成功")
                setResult(LOGIN_SUCCESS)
                finish()
            },
            failedFun = { t ->
                iLog(t, "登录")
                toast(this, t)
            }
        )
    }
}
