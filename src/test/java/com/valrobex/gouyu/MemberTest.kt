/*
 * Drives OpenMemberActivity with chosen plan and pay-method buttons and checks what the pay step
 * builds. Without WeChat the trade URL opens in PlayActivity; with WeChat installed it loads in
 * the page's own web view. Coming back from the pay page signs the user in again through
 * RegisterLogin and LoginBean, and only a change to VIP raises the success toast.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.PlayActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** Job 15: membership combos, pay URL, pay page, sign-in refresh and the 支付成功 rule. */
@RunWith(RobolectricTestRunner::class)
class MemberTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clicks the views in the order given; the order matters, as plan and pay method are picked
     * before open.
     */
    private fun Activity.tap(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick() }
    /**
     * Reads a private field by reflection; getDeclaredField sees only fields declared on the
     * object's own class.
     */
    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).run { isAccessible = true; get(this@field) }

    @Test
    fun yearByWeChatWithoutTheAppOpensPayPageWithItsUrl() {
        // A signed-in user with id 7 and no VIP; the id appears in the trade number below.
        LoginBean.updateUserInfo("{\"id\":7,\"vip\":0}")
        val a = buildActivity(OpenMemberActivity::class.java).setup().get()
        a.tap(R.id.year, R.id.wechat, R.id.open)
        // No WeChat package is installed here, so a toast says so before the pay page opens.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        val page = startedActivity(a, PlayActivity::class.java).get()
        val url = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The year plan with WeChat gives trade VIP12_7_OFFICIAL_WX_ followed by five digits and
        // price 88.0.
        assertTrue(url, Regex(".*/wxh5/.*\\?trade=VIP12_7_OFFICIAL_WX_\\d{5}&.*&price=88.0&.*").matches(url))
    }

    @Test
    fun backFromPayPageSignsInAgainAndOnlyVipChangeShowsSuccess() {
        useStandInServer()
        val rl = RegisterLogin(app)
        val phone = "13900000021"
        // Chains request code, register with the code the server kept, then log in, each step in
        // the previous one's success callback.
        rl.requestVerificationCode(phone, {
            rl.registerPhone(phone, "pw", StandInServer.lastCode(phone), { rl.loginPhone(phone, "pw", {}, {}) }, {})
        }, {})
        waitUntil { LoginBean.liveData.value != null }
        val c = buildActivity(OpenMemberActivity::class.java).setup()
        val a = c.get()
        // Taps open with the default choices.
        a.tap(R.id.open)
        // Keeps the current user object, so a new sign-in is seen as a different instance (!==)
        // and not as an equal value.
        val before = LoginBean.liveData.value!!
        // Pausing, delivering a cancelled result for the started pay page and resuming stands for
        // coming back from that page.
        c.pause()
        shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivity(), Activity.RESULT_CANCELED, null)
        c.resume()
        waitUntil { LoginBean.liveData.value !== before }
        // The renewed user is still not VIP, so no success toast.
        assertFalse(ShadowToast.showedToast("支付成功"))
        LoginBean.updateUserInfo("{\"id\":${before.id},\"vip\":1}")
        // The same id now as VIP raises the toast at once.
        assertTrue(ShadowToast.showedToast("支付成功"))
    }

    @Test
    fun withWeChatInstalledPayUrlLoadsInPlaceBehindLoadingDialog() {
        // Registers com.tencent.mm so the app sees WeChat as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        LoginBean.updateUserInfo("{\"id\":8,\"vip\":0}")
        val a = buildActivity(OpenMemberActivity::class.java).setup().get()
        a.tap(R.id.wechat, R.id.open)
        // Nothing opens; the URL loads within this activity.
        assertNull(shadowOf(a).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && "加载中..." in screenTexts(dialog.window!!.decorView))
        val web = a.field("agentWeb").field("webView") as WebView
        // The default plan with WeChat gives trade VIP13 for user 8.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("trade=VIP13_8_OFFICIAL_WX_"))
    }
}
