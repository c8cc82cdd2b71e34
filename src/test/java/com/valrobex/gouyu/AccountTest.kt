/*
 * Robolectric tests of the account screens against the server set up by useStandInServer. They
 * cover registration, password sign-in, password reset, WeChat sign-in through WXEntryActivity,
 * and the home drawer's sign-out and account removal. Each test starts signed out. Helpers drive
 * views by id, and because network answers arrive asynchronously, checks wait with waitUntil.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.RegisterActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valrobex.gouyu.ui.activity.HomeActivity
import com.valrobex.gouyu.wxapi.WXEntryActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as lastToast
import standin.StandInServer

/** Jobs 10-14: sign in, register, reset password, WeChat sign-in, drawer account. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so no test inherits a signed-in user from another.
     */
    @Before
    fun signedOut() {
        useStandInServer()
        LoginBean.updateUserInfo("")
    }

    private fun Activity.type(id: Int, s: String?) = findViewById<EditText>(id).setText(s)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun user() = LoginBean.liveData.value
    /**
     * setup() takes the activity through create, start and resume before returning it.
     */
    private fun sign() = buildActivity(SignActivity::class.java).setup().get()
    private fun home() = buildActivity(HomeActivity::class.java).setup().get()

    /** Gets a code for [phone], waits for the countdown's first tick, submits and waits for the auto sign-in. */
    private fun submit(a: RegisterActivity, phone: String, pw: String) {
        a.type(R.id.userNameEdit, phone)
        a.type(R.id.passwordEdit, pw) // typed before the code is asked for: the phone alone decides
        a.tap(R.id.verification)
        // A label of 59s shows the countdown has ticked once, so the second tap falls inside the
        // 60 s wait and has to be refused with a toast.
        waitUntil { a.text(R.id.verification) == "59s" }
        a.tap(R.id.verification)
        assertEquals("请等满60s后再试", lastToast())
        // The code is the one the server issued for this phone, so the submit succeeds.
        a.type(R.id.verificationEdit, StandInServer.lastCode(phone))
        a.tap(R.id.sign)
        // RegisterActivity finishes itself once its automatic sign-in succeeds.
        waitUntil { a.isFinishing }
        a.timerTask?.cancel() // its ticks would otherwise reach the main looper during a later test's set-up
    }

    private fun register(phone: String, pw: String = "pw") =
        submit(buildActivity(RegisterActivity::class.java).setup().get(), phone, pw)

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the positive button posted, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts WXEntryActivity with the intent the WeChat SDK builds for [resp]. */
    private fun wxAnswer(resp: BaseResp): WXEntryActivity {
        // The SDK's send starts the app's answer activity. The started intent is taken from the
        // shadow and fed to a new WXEntryActivity.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        return buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun registerWithCodeSignsInAndStoresCredentials() {
        val s = sign()
        s.tap(R.id.register)
        val r = startedActivity(s, RegisterActivity::class.java).get()
        r.tap(R.id.verification)
        // With no phone typed, asking for a code is refused with a toast before any request is
        // sent.
        assertEquals("请先输入手机号，再获取验证码", lastToast())
        submit(r, "13800000011", "secret")
        assertEquals(RegisterActivity.LOGIN_SUCCESS, shadowOf(r).resultCode)
        assertEquals("13800000011", user()!!.mobile)
        // A new sign screen shows the registered phone and password, which proves they were saved.
        val again = sign()
        assertEquals(listOf("13800000011", "secret"), listOf(again.text(R.id.phoneEdit), again.text(R.id.passwordEdit)))
    }

    @Test
    fun signInRefusesWrongPasswordWithServerMessage() {
        register("13800000012", "right")
        LoginBean.updateUserInfo("")
        // The phone field comes prefilled from the registration, so only the password is typed.
        val s = sign()
        s.type(R.id.passwordEdit, "wrong")
        s.tap(R.id.signIn)
        waitUntil { lastToast() == "手机号或密码错误" }
        // A refused sign-in must not leave a user behind.
        assertNull(user())
        s.type(R.id.passwordEdit, "right")
        s.tap(R.id.signIn)
        waitUntil { s.isFinishing }
        assertEquals("13800000012", user()!!.mobile)
    }

    @Test
    fun resetPasswordSignsInWithNewOneAndOldIsRefused() {
        register("13800000013", "old")
        LoginBean.updateUserInfo("")
        val r = buildActivity(RegisterActivity::class.java, RegisterActivity.getIntent(app, RegisterActivity.FLAG_PASSWORD)).setup().get()
        r.type(R.id.userNameEdit, "13800000013")
        // A wrong code fails with the server's message before a real code is requested.
        r.type(R.id.verificationEdit, "wrong")
        r.type(R.id.passwordEdit, "new")
        r.tap(R.id.sign)
        waitUntil { lastToast() == "验证码错误" }
        submit(r, "13800000013", "new")
        assertEquals("13800000013", user()!!.mobile)
        LoginBean.updateUserInfo("")
        // The phone is prefilled again, and the old password must now be refused.
        val s = sign()
        s.type(R.id.passwordEdit, "old")
        s.tap(R.id.signIn)
        waitUntil { lastToast() == "手机号或密码错误" }
    }

    @Test
    fun weChatAnswerSignsInThroughThirdPartyAccount() {
        val s = sign()
        s.tap(R.id.wechatLogin)
        // Without a package named com.tencent.mm the tap stops at the toast. After one is
        // installed, the auth request is started as an activity whose extras hold the
        // SendAuth.Req.
        assertEquals("未安装微信", lastToast())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        s.tap(R.id.wechatLogin)
        val req = SendAuth.Req().apply { fromBundle(shadowOf(s).nextStartedActivity.extras) }
        assertEquals("snsapi_userinfo", req.scope)
        // A cancelled answer closes WXEntryActivity at once and signs nobody in.
        assertTrue(wxAnswer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }).isFinishing)
        assertNull(user())
        // The token endpoint refuses this code, and its errmsg reaches the toast.
        val refused = wxAnswer(SendAuth.Resp().apply { errCode = 0; code = "" })
        waitUntil { refused.isFinishing }
        assertEquals("invalid code", lastToast())
        // A good code goes through the token exchange to a third-party sign-in whose user carries
        // an openid.
        wxAnswer(SendAuth.Resp().apply { errCode = 0; code = "wx-code-1" })
        waitUntil { user() != null }
        assertNotNull(user()!!.openid)
    }

    @Test
    fun drawerShowsUserAndSignsOut() {
        register("13800000014")
        val h = home()
        // The drawer label shows the user's id after a fixed prefix.
        assertEquals("普通用户:${user()!!.id}", h.text(R.id.loginUser))
        assertEquals(View.VISIBLE, h.findViewById<View>(R.id.openMembers).visibility)
        h.tap(R.id.loginUser)
        // Tapping the user label asks for confirmation; confirming signs out and hides the
        // write-off entry.
        confirm()
        assertNull(user())
        assertEquals(View.GONE, h.findViewById<View>(R.id.writeOff).visibility)
    }

    @Test
    fun writeOffRemovesAccountOnServer() {
        register("13800000015")
        home().tap(R.id.writeOff)
        confirm()
        // Removal completes asynchronously, so the test waits for the user to clear.
        waitUntil { user() == null }
        assertEquals("注销成功", lastToast())
        // The removed account's prefilled credentials are now refused.
        sign().tap(R.id.signIn)
        waitUntil { lastToast() == "手机号或密码错误" }
    }
}
