/*
 * Starts the app's launcher activity from the manifest against the local server, taps the
 * agreement's yes button, waits for the splash to close, and prints the texts shown on
 * HomeActivity.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The start: `mvn -B test -Dtest=StartApp`. Launches the launcher activity on the stand-in
 * server, accepts the agreement and prints the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        useStandInServer()
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is taken from the manifest, not named in the code.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        // A fresh start shows the agreement dialog; yes lets the splash go on.
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.renlalio.baselibrary.R.id.yes).performClick()
        waitUntil { splash.isFinishing }
        val home = startedActivity(splash, HomeActivity::class.java).get()
        println("On the screen of ${home.javaClass.simpleName}: " + screenTexts(home.window.decorView))
    }
}
