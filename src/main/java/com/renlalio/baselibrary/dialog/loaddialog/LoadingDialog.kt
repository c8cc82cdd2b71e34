/*
 * Wraps a platform Dialog that shows the dialog_loading layout and is built once, when
 * LoadingDialog is constructed. Callers chain the text and cancelability setters, then call show()
 * and later dismiss() on the same instance.
 */
package com.renlalio.baselibrary.dialog.loaddialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.renlalio.baselibrary.R

/**
 * A small progress dialog whose setters return it, so they can be chained before show().
 */
class LoadingDialog(context: Context) {
    private val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        // Back presses and outside taps leave it open until setCancelable(true) is called.
        setCancelable(false)
    }

    fun setTitleText(text: String): LoadingDialog {
        // findViewById works on the dialog here because the init block has already set its content
        // view.
        dialog.findViewById<TextView>(R.id.loadingText).text = text
        return this
    }

    fun setCancelable(flag: Boolean): LoadingDialog {
        dialog.setCancelable(flag)
        return this
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
