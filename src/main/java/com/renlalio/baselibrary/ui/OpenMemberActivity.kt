/*
 * Sells VIP plans by building a payment URL from the chosen plan, the payment type, the logged-in
 * user and the app channel. onCreate wires the plan and payment selectors, and the open button
 * calls payByWxOrAli. That method either loads the URL in an AgentWeb page when the matching
 * payment app is installed, or starts PlayActivity for a result. Both paths set isPay, so onResume
 * logs in again and republishes the user through LoginBean.liveData. The observer compares the old
 * and new vip values to detect a completed payment and finishes the screen when the user becomes
 * null.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.bean.PayBean
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import kotlin.random.Random

class OpenMemberActivity : AppCompatActivity(R.layout.activity_open_member) {

    /**
     * Set when a payment page has been opened; read and cleared once in onResume so that the
     * re-login happens once per payment.
     */
    private var isPay = false
    private var loadingDialog: LoadingDialog? = null
    private var agentWeb: AgentWeb? = null
    private var currentInfo: LoginBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(android.R.color.transparent).init()
        findViewById<TextView>(R.id.text4).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.text4_y).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.text4_q).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.text4_m).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }

        findViewById<TextView>(R.id.titleText).text = "VIP"
        // The snapshot is taken before observing, so the value delivered at once on observe
        // matches it and gives no toast; only a later vip change does.
        currentInfo = LoginBean.liveData.value
        LoginBean.liveData.observe(this@OpenMemberActivity, Observer {
            if (it == null) finish() else {
                if (currentInfo?.vip != it.vip) toast(this@OpenMemberActivity, "支付成功")
                currentInfo = it
            }
        })

        val comboLayouts = listOf(
            findViewById<ConstraintLayout>(R.id.perpetual) to Combo.perpetual,
            findViewById<ConstraintLayout>(R.id.year) to Combo.year,
            findViewById<ConstraintLayout>(R.id.quarter) to Combo.quarter,
            findViewById<ConstraintLayout>(R.id.month) to Combo.month
        )

        // Selects the first plan so the highlight matches currentCombo's default of perpetual.
        comboLayouts.firstOrNull()?.first?.isSelected = true

        // Walks every plan row, so exactly one row stays selected and currentCombo follows the
        // tapped row.
        val selectCombo: (View) -> Unit = { v ->
            comboLayouts.forEach {
                if (v == it.first) {
                    currentCombo = it.second
                    it.first.isSelected = true
                } else it.first.isSelected = false
            }
        }

        repeat(comboLayouts.size) { comboLayouts[it].first.setOnClickListener(selectCombo) }

        // Matches currentPayType's default of ali; the two click handlers keep the pair mutually
        // exclusive.
        findViewById<ConstraintLayout>(R.id.alipay).isSelected = true
        findViewById<ConstraintLayout>(R.id.alipay).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.wechat).isSelected = false
            it.isSelected = true
            currentPayType = PayType.ali
        }
        findViewById<ConstraintLayout>(R.id.wechat).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.alipay).isSelected = false
            it.isSelected = true
            currentPayType = PayType.wx
        }

        findViewById<TextView>(R.id.open).setOnClickListener {
            // With no logged-in user the button does nothing.
            currentInfo?.let {
                payByWxOrAli(this@OpenMemberActivity, currentPayType,
                    PayBean(it.id.toString(), currentCombo.trade, currentCombo.price, currentCombo.subject)
                )
            }
        }
    }

    private var currentCombo = Combo.perpetual
    private var currentPayType = PayType.ali
    /**
     * Lazy, so RegisterLogin is only built when the first post-payment login needs it.
     */
    private val registerLogin by lazy { RegisterLogin(this) }

    override fun onResume() {
        super.onResume()
        // Back from a payment: log in again to refresh the user info
        if (isPay) {
            isPay = false
            currentInfo?.let {
                if (it.mobile.isNullOrBlank())
                    // Users without a mobile number are logged in again through their openid and
                    // type; otherwise by phone and password.
                    registerLogin.doThirdlyLogin(it.openid.toString(), it.type.toString(), {}, {})
                else
                    registerLogin
                        .loginPhone(it.mobile, it.password.toString(), {}, {}, true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Dismissed when leaving for the payment app so the dialog is not showing on return.
        loadingDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the PlayActivity fallback uses REQUEST_CODE; any result counts as a payment
        // attempt.
        if (requestCode == REQUEST_CODE) {
            isPay = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the web page created by openPayPage, if one exists.
        agentWeb?.webLifeCycle?.onDestroy()
    }

    enum class Combo(val price: Float, val trade: String, val subject: String) {
        perpetual(68F, "VIP13", "永久卡"),
        year(88F, "VIP12", "年卡"),
        quarter(58F, "VIP3", "季卡"),
        month(48F, "VIP1", "月卡")

        ;
    }

    companion object {
        private const val PAY_ALI_URL = "https://www.payserver.example/pay/aliv2/wappay/pay.php"
        private const val PAY_WX_URL = "https://www.payserver.example/pay/wxh5/dafa.php"
        private const val REQUEST_CODE = 999
        private const val ALI = "ALI"
        private const val WX = "WX"
    }

    enum class PayType(val type: String) { ali(ALI), wx(WX) }

    private fun payByWxOrAli(
        context: Context,
        type: PayType,
        bean: PayBean
    ) {
        // The channel loses one leading underscore, "360" is renamed, and the result is
        // upper-cased, e.g. "_abc" becomes "ABC".
        val channel = BaseConstant.channel.removePrefix("_").run {
            if (this == "360") "SLL" else this
        }.toUpperCase(BaseConstant.context.resources.configuration.locale)
        // The trade id joins grade, user id, channel, type and a random suffix from 10000 to
        // 99998, e.g. grade G, user 42, channel ABC and ali give "G_42_ABC_ALI_12345".
        val trade =
            "${bean.grade}_${bean.userId}_${channel}_${type.type}_${Random.nextInt(10000, 99999)}"
        val appName = applicationInfo.loadLabel(packageManager)
        val url = when (type) {
            PayType.ali -> PAY_ALI_URL
            PayType.wx -> PAY_WX_URL
        }
        val uri =
            "$url?trade=$trade&subject=${appName} ${bean.subject}&price=${bean.price}&body=${appName} ${bean.subject}"
        iLog(uri, "支付URL")

        // The web view's parent is a new LinearLayout that is never added to the screen. Any
        // earlier page is destroyed before the new one loads.
        val openPayPage: () -> Unit = {
            isPay = true
            agentWeb?.webLifeCycle?.onDestroy()
            agentWeb = AgentWeb.with(this)
                .setAgentWebParent(LinearLayout(this), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(uri)
            loadingDialog = LoadingDialog(this)
            loadingDialog?.setTitleText("加载中...")?.setCancelable(false)?.show()
        }

        when (type) {
            PayType.ali -> try {
                // getPackageInfo throws when the package is absent, so the catch branch is the
                // "not installed" path.
                packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
                openPayPage()
            } catch (e: Exception) {
                toast("未安装支付宝")
                startActivityForResult(PlayActivity.getIntent(context, uri), REQUEST_CODE)
            }
            PayType.wx -> try {
                packageManager.getPackageInfo("com.tencent.mm", 0)
                openPayPage()
            } catch (e: Exception) {
                toast("未安装微信")
                startActivityForResult(PlayActivity.getIntent(context, uri), REQUEST_CODE)
            }
        }
    }
}
