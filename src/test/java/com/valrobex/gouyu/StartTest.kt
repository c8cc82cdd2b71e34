/*
 * Answers the agreement dialog shown by SplashActivity: yes leads to HomeActivity and is
 * remembered so the next start shows no dialog; no closes the app without starting anything.
 */
package com.valrobex.gouyu

import android.widget.TextView
import com.renlalio.baselibrary.R
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun server() = useStandInServer()

    /**
     * Builds the splash and clicks the given button on the last shown dialog, which must be the
     * agreement dialog.
     */
    private fun answerAgreement(id: Int): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()
        return splash
    }

    @Test
    fun agreeingGoesHomeAndIsRemembered() {
        val splash = answerAgreement(R.id.yes)
        waitUntil { splash.isFinishing }
        // Fails unless the activity started was HomeActivity.
        startedActivity(splash, HomeActivity::class.java)

        // The next start asks no more.
        val dialogsBefore = ShadowDialog.getShownDialogs().size
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The second start shows no new dialog, as the answer was stored.
        assertTrue(ShadowDialog.getShownDialogs().size == dialogsBefore)
        // Allows 10 s for the second splash to close itself.
        waitUntil(10000) { again.isFinishing }
    }

    @Test
    fun disagreeingLeavesTheApp() {
        val splash = answerAgreement(R.id.no)
        // No finishes the splash at once and starts nothing.
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
