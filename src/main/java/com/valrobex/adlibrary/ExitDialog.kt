/*
 * Confirms leaving the app: yes dismisses the dialog and finishes the owning activity, and no only
 * dismisses it. showAd shows the dialog and loads the exit_page ad into its exitAd frame.
 */
package com.valrobex.adlibrary

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdConstants

/**
 * Asks before leaving the app, with the exit page's native ad.
 */
class ExitDialog(private val activity: Activity) : Dialog(activity) {
    init {
        setContentView(R.layout.dialog_exit)
        findViewById<View>(R.id.exitYes).setOnClickListener {
            // Dismissing before finishing keeps the dialog's window from outliving its activity.
            dismiss()
            activity.finish()
        }
        findViewById<View>(R.id.exitNo).setOnClickListener { dismiss() }
    }

    fun showAd() {
        show()
        // Each call builds a new AdController for the container.
        AdController(activity, AdConstants.exit_page).setContainer(findViewById<FrameLayout>(R.id.exitAd)).showAd()
    }
}
