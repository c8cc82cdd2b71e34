/*
 * Checks the agreement and privacy pages reached from the clickable links of AgreementDialog and
 * from the home drawer, the name and version on AboutActivity, and that SendFeedbackActivity
 * refuses empty text and sends the rest to StandInServer.
 */
package com.valrobex.gouyu

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.renlalio.baselibrary.feedback.SendFeedbackActivity
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.WebViewActivity
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * The agreement page must show the user_agreement string in full.
     */
    private fun checkAgreementPage(page: AgreementContentActivity) =
        assertEquals(page.getString(R.string.user_agreement), page.findViewById<TextView>(R.id.agreementText).text.toString())

    /**
     * The privacy page must load the bundled privacy_policy.html asset.
     */
    private fun checkPrivacyPage(page: WebViewActivity) =
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

    @Test
    fun agreementAndPrivacyOpenFromTheDialogAndTheDrawer() {
        useStandInServer()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val dialog = AgreementDialog(home).apply { show() }
        val text = dialog.findViewById<TextView>(R.id.agreementContent).text as Spanned
        // The dialog text holds exactly two clickable spans, matched below by the text each
        // covers.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(listOf("《用户服务协议》", "《隐私政策》"), links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })

        // Calls the span's onClick directly, since a click on the TextView doesn't reach a span.
        links[0].onClick(dialog.findViewById(R.id.agreementContent))
        checkAgreementPage(startedActivity(home, AgreementContentActivity::class.java).get())
        links[1].onClick(dialog.findViewById(R.id.agreementContent))
        checkPrivacyPage(startedActivity(home, WebViewActivity::class.java).get())

        // The drawer's two links must open the same pages as the dialog's.
        home.findViewById<TextView>(com.valrobex.gouyu.R.id.userProtocol).performClick()
        checkAgreementPage(startedActivity(home, AgreementContentActivity::class.java).get())
        home.findViewById<TextView>(com.valrobex.gouyu.R.id.privacyStatement).performClick()
        checkPrivacyPage(startedActivity(home, WebViewActivity::class.java).get())
    }

    @Test
    fun aboutShowsNameAndVersion() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(about.getString(com.valrobex.gouyu.R.string.app_name), about.findViewById<TextView>(R.id.appName).text.toString())
        // The version line must read version 1.0 in the app's wording.
        assertEquals("版本号：1.0", about.findViewById<TextView>(R.id.appVersion).text.toString())
    }

    @Test
    fun feedbackRefusesEmptyTextAndSendsTheRest() {
        useStandInServer()
        val page = Robolectric.buildActivity(SendFeedbackActivity::class.java).setup().get()
        // With no text the send is refused by a toast and the page stays open.
        page.findViewById<TextView>(R.id.send).performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)

        page.findViewById<EditText>(R.id.feedbackContent).setText("声音再多一些")
        page.findViewById<TextView>(R.id.send).performClick()
        // The page closes only after the send succeeds, so its success toast is checked after the
        // wait.
        waitUntil { page.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // The server must have recorded the text that was sent.
        assertTrue(StandInServer.feedbacks().contains("声音再多一些"))
    }
}
