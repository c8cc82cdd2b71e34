/*
 * Start screen. On first launch it shows the agreement dialog and quits if the user refuses. Once
 * the user agrees, it asks for the ad config, initializes both ad SDKs and shows the START_PAGE ad
 * in splashContainer. gotoHome is public and opens the home activity at most once.
 */
package com.valrobex.adlibrary

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.ad.TT_AD
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdConstants
import com.valrobex.adlibrary.util.AdUtil

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    companion object {
        private const val AGREE_KEY = "agreement_agreed_k"
    }

    /**
     * Set by the first gotoHome call, so any later call returns at once.
     */
    private var isGoHome = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The agreement is asked only until it is accepted once.
        if (SPUtil.getInstance().getBoolean(AGREE_KEY)) {
            startAd()
            return
        }
        AgreementDialog(this).apply {
            // The user has to pick one of the two buttons to close the dialog.
            setCancelable(false)
            setOnPositiveClick {
                // Saved before startAd, so a later launch skips the dialog even if the ad step
                // fails.
                SPUtil.getInstance().putBoolean(AGREE_KEY, true)
                dismiss()
                startAd()
            }
            setOnNegativeClick {
                dismiss()
                finish()
            }
        }.show()
    }

    private fun startAd() {
        // Order: the config request and SDK setup come before the controller shows the START_PAGE
        // ad.
        AdUtil.askADConfig()
        TT_AD.init(application)
        GDT_AD.init(application)
        AdController(this, AdConstants.START_PAGE).setContainer(findViewById<FrameLayout>(R.id.splashContainer)).showAd()
    }

    /** Opens the home page once, whichever of the splash's ends calls first. */
    fun gotoHome() {
        if (isGoHome) return
        isGoHome = true
        // With no home class set, the splash only finishes.
        BaseConstant.homeActivityCls?.let { startActivity(Intent(this, it)) }
        finish()
    }
}
