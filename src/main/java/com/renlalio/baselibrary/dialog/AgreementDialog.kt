/*
 * Builds a dialog that greets the user by the app's label and embeds two tappable links, one to
 * the service agreement screen and one to the privacy policy page. The layout is set at
 * construction, so the yes and no handlers can be attached before the dialog is shown, while the
 * linked text is built in onCreate.
 */
package com.renlalio.baselibrary.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType
import com.renlalio.baselibrary.ui.WebViewActivity

class AgreementDialog (context: Context) :
    Dialog(context){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ai = context.applicationInfo
        val applicationName = ai.loadLabel(context.packageManager)
        val userAgreement = SpannableString("《用户服务协议》")
        val privacyPolicy = SpannableString("《隐私政策》")
        // Spanning from index 0 to the full length makes every character of the bracketed title
        // tappable.
        userAgreement.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                context.startActivity(AgreementContentActivity.getIntent(context, AgreementType.fuwu))
            }
        },0,userAgreement.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyPolicy.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                WebViewActivity.goToPrivacyPolicy(context)
            }
        },0,privacyPolicy.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

         // Appending the SpannableStrings keeps their spans, so both titles stay clickable inside
         // the combined text.
         val des = SpannableStringBuilder().append("尊敬的用户欢迎使用“${applicationName}“\n在您使用前请仔细阅读")
            .append(userAgreement)
            .append("和")
            .append(privacyPolicy)
            .append(",包括将严格遵守您同意的各项条款使用您的信息,以便为您提供更好的服务。\n点击“同意”意味着您以阅读并同意。")
        findViewById<TextView>(R.id.agreementContent).text = des

        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // neither link would respond.
        findViewById<TextView>(R.id.agreementContent).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The lambda runs with this dialog as its receiver, so a handler can call dismiss() directly.
     */
    fun setOnPositiveClick(unit: Dialog.() -> Unit){
        findViewById<TextView>(R.id.yes).setOnClickListener {
            unit()
        }
    }

    fun setOnNegativeClick(unit: Dialog.() -> Unit){
        findViewById<TextView>(R.id.no).setOnClickListener {
            unit()
        }
    }


    init {
        setContentView(R.layout.dialog_agreement)
    }

}
