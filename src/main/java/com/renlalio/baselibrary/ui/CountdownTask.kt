/*
 * Counts down from 60 once per scheduled run, showing the remaining seconds on the UI thread; at
 * zero it restores the label, re-enables the view and cancels the activity's current task.
 */
package com.renlalio.baselibrary.ui

import android.widget.TextView
import java.util.TimerTask

internal  class CountdownTask(private val activity: RegisterActivity,private val textView: TextView) : TimerTask() {
    private var secondsLeft = 60
    override fun run() {
        activity.runOnUiThread {
            // Pre-decrement, so the first run shows "59s" and the sixtieth reaches 0.
            textView.text = (--secondsLeft).toString() + "s"
            if (secondsLeft == 0) {
                textView.text = "获取验证码"
                textView.isEnabled = true
                activity.timerTask?.cancel()
            }
        }
    }

}
