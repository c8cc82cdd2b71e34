/*
 * Runs the ad library in Robolectric against StandInServer's ad configuration and checks which SDK
 * filled each slot by the colour of the "AD" placeholder that origin() finds. setUp must run
 * first: it points the app at the server, blanks GDT's splash slot, marks the agreement accepted,
 * zeroes the reward-video count and signs the user out. Each test either fetches the config with
 * fetchConfig() or stores a one-page config built by page() under a key that AdController reads.
 * It then opens a splash, home or plain activity and steps the main looper until an ad appears or
 * the screen closes.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.ExitDialog
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.adlibrary.ad.GDT_AD
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.manager.AdController.Companion.SEE_VIDEO_AD_COUNT_KEY
import com.valrobex.adlibrary.manager.AdController.Companion.SEE_VIDEO_AD_TIME_KEY
import com.valrobex.adlibrary.util.AdUtil
import com.valrobex.gouyu.adapter.AnimalAdapter
import com.valrobex.gouyu.ui.activity.HomeActivity
import com.valrobex.gouyu.ui.fragment.CatDogVoiceFragment
import com.valrobex.gouyu.ui.fragment.TranslationFragment
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File
import java.time.Duration

/** Ads (jobs 18, 19, 20) against the SDK stand-ins and the stand-in server's ad config. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * A getter, so each use calls SPUtil.getInstance() afresh instead of holding one instance from
     * construction.
     */
    private val sp get() = SPUtil.getInstance()
    /**
     * The page keys that a config fetch stores as JSON strings; configFetchedAtStartIsStored
     * compares each with the matching object in the server's data.
     */
    private val pages = listOf("start_page", "home_page", "cat_page", "dog_page", "zoo_page", "exit_page", "setting_page")

    @Before
    fun setUp() {
        // Comes first so the config edit below and every later fetch go to the local server.
        useStandInServer()
        // GDT's splash slot is blank in this class's config (AdConstants' keys are read once a JVM):
        // its splash answers no ad, so a splash falls back to the other origin.
        StandInServer.adConfig = File("stubs/server/adconfig.json").readText().replace("standin-gdt-splash", "")
        // Accepts the agreement under agreement_agreed_k and zeroes the reward-video count, so no
        // reward window left by another test suppresses ads.
        sp.putBoolean("agreement_agreed_k", true).putInt(SEE_VIDEO_AD_COUNT_KEY, 0)
        // Clears the user, so a VIP from another test hides no ads.
        LoginBean.updateUserInfo("")
    }

    /**
     * Advances the looper's fake clock by ms and runs what falls due, without real waiting, so
     * replies from other threads may not have arrived yet.
     */
    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Each poll idles 100 ms of looper time inside waitUntil, whose 15 s real-time limit bounds
     * the wait.
     */
    private fun await(done: () -> Boolean) = waitUntil { idle(100); done() }

    private fun fetchConfig() {
        // Clearing start_page first means the wait below ends only once askADConfig has stored a
        // fresh value.
        sp.putString("start_page", null)
        AdUtil.askADConfig()
        waitUntil { sp.getString("start_page") != null }
    }

    /**
     * Builds a one-page config; origins must come already quoted, e.g. page("banner_screen",
     * "\"gdt\"", "100") gives
     * {"banner_screen":{"status":true,"adOrigin":["gdt"],"adPercent":[100],"times":0}}.
     */
    private fun page(kind: String, origins: String, weights: String, on: Boolean = true) =
        """{"$kind":{"status":$on,"adOrigin":[$origins],"adPercent":[$weights],"times":0}}"""

    /** The origin of the "AD" placeholder shown inside [v] (the stand-ins colour it per SDK), or null. */
    private fun origin(v: View): String? = when {
        // Any placeholder colour other than the GDT one counts as toutiao.
        v is TextView && v.text == "AD" -> if ((v.background as ColorDrawable).color == 0xFF1E88E5.toInt()) "gdt" else "toutiao"
        // Searches depth-first and returns the first placeholder found in any child.
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { origin(v.getChildAt(it)) }
        else -> null
    }

    /**
     * setup() runs the activity through create, start and resume.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    private fun plain() = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    /**
     * Takes the next started intent off the queue, so each check consumes one start and a repeat
     * needs a new one.
     */
    private fun wentHome(a: Activity) = assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

    @Test
    fun configFetchedAtStartIsStored() {
        // Changes "times" from 5 to 9, so the stored ad_spread_period of 9 asserted below can only
        // come from this fetch; the match needs the exact spacing "\"times\": 5".
        StandInServer.adConfig = StandInServer.adConfig.replace("\"times\": 5", "\"times\": 9")
        val data = JSONObject(StandInServer.adConfig).getJSONObject("data")
        val keys = data.getJSONObject("advertisement")
        (pages + keys.keys().asSequence()).forEach { sp.putString(it, null) }
        // Set false, so only the fetched config can turn it true.
        sp.putBoolean("ad_splash_status", false)
        // The splash starts the fetch and, with the agreement already accepted, goes on to
        // HomeActivity.
        wentHome(splash())
        await { sp.getString("start_page") != null }
        pages.forEach { assertEquals(data.getJSONObject(it).toString(), sp.getString(it)) }
        // The advertisement object holds twelve keys, each stored as a string under its own name.
        assertEquals(12, keys.length())
        keys.keys().forEach { assertEquals(keys.getString(it), sp.getString(it)) }
        assertTrue(sp.getBoolean("ad_splash_status"))
        assertEquals(9, sp.getInt("ad_spread_period"))
        // A failing answer (ret 500) must leave the stored pages as they were; runLooperFor gives
        // a reply a full second to arrive.
        StandInServer.adConfig = "{\"ret\":500}"
        AdUtil.askADConfig()
        runLooperFor(1000)
        pages.forEach { assertEquals(data.getJSONObject(it).toString(), sp.getString(it)) }
    }

    @Test
    fun splashShowsAdOfPickedOriginOrTheOtherThenGoesHome() {
        fetchConfig()
        // toutiao picked; gdt picked, whose blank slot falls back to toutiao
        for (w in listOf("0,100", "100,0")) {
            sp.putString("start_page", page("spread_screen", "\"gdt\",\"toutiao\"", w))
            val s = splash()
            await { origin(s.findViewById(R.id.splashContainer)) == "toutiao" }
            // The ad stays on screen for a while before the splash closes itself.
            assertFalse(s.isFinishing)
            await { s.isFinishing }
            wentHome(s)
        }
    }

    @Test
    fun pagesShowBannersAndNativeRowUntilVipSignsIn() {
        fetchConfig()
        val home = home()
        val frags = home.supportFragmentManager.fragments
        // Collects the translation page's banner, then each animal page's banner and native row.
        val ads = mutableListOf(frags.first { it is TranslationFragment }.requireView().findViewById<View>(R.id.bannerAd))
        for (i in 1..2) {
            home.findViewById<ViewPager>(R.id.viewPager).currentItem = i
            idle(1000)
            // Both animal pages are CatDogVoiceFragment, so the one on screen is told apart by
            // isResumed.
            val v = frags.first { it is CatDogVoiceFragment && it.isResumed }.requireView()
            val list = v.findViewById<RecyclerView>(R.id.animalRecycler)
            // Scrolling to the end makes the adapter bind its last row, so adView is set by the
            // time it is read below.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            ads += v.findViewById<View>(R.id.bannerAd)
            ads += (list.adapter as AnimalAdapter).adView!!
        }
        await { ads.all { origin(it) != null } }
        // Signing in as a VIP must hide every collected ad at once, with no looper step in
        // between.
        LoginBean.updateUserInfo("{\"id\":1,\"vip\":1}")
        assertTrue(ads.all { it.visibility == View.GONE })
    }

    @Test
    fun backOnHomeAsksWithAdThenStaysOrLeaves() {
        fetchConfig()
        val home = home()
        home.onBackPressed()
        // The cast fails unless the back press showed an ExitDialog.
        val d = ShadowDialog.getLatestDialog() as ExitDialog
        await { origin(d.findViewById(R.id.exitAd)) != null }
        d.findViewById<View>(R.id.exitNo).performClick()
        // "No" closes the dialog and keeps home open.
        assertFalse(d.isShowing || home.isFinishing)
        home.onBackPressed()
        // A second back press shows the same dialog instance again.
        assertTrue(d.isShowing)
        d.findViewById<View>(R.id.exitYes).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun backAfterPeriodOpensSplashAdThatClosesItself() {
        // The fetched config turns the splash on with a 5 s period.
        fetchConfig() // splash on, period 5 s
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = c.get()
        // Drops the starts made during setup, so only a start on restart is seen below.
        shadowOf(home).clearNextStartedActivities()
        c.pause().stop()
        c.restart()
        // Returning at once, well within the period, opens no splash ad.
        assertNull(shadowOf(home).nextStartedActivity)
        c.pause().stop()
        // Backdates the moment of leaving by 6000 ms, past the 5 s period, so the next restart
        // opens SplashActivityAD.
        sp.putLong("app_back_time", System.currentTimeMillis() - 6000)
        c.restart()
        val ad = startedActivity(home, SplashActivityAD::class.java).get()
        await { origin(ad.findViewById(R.id.splashContainer)) != null }
        await { ad.isFinishing }
    }

    @Test
    fun nativeAdShownAgainInSameContainerReplacesTheOldOne() {
        fetchConfig()
        val box = FrameLayout(plain())
        val gdt = GDT_AD(plain())
        // Showing twice into the same container must leave one child, not two.
        repeat(2) { gdt.showNativeAd(box); idle(100) }
        assertEquals(1, box.childCount)
    }

    @Test
    fun rewardVideoCallsCompleteAction() {
        fetchConfig()
        var done = false
        // Only the first lambda is checked; the second is left empty.
        AdController(plain(), "setting_page").showRewardVideoAd({ done = true }) {}
        await { done }
    }

    @Test
    fun originFollowsWeightsAndNamesUnlessSwitchedOff() {
        fetchConfig()
        val a = plain()
        // Stores a banner config under key "p", shows a banner in a new container and returns the
        // origin found after 100 ms of looper time.
        fun pick(origins: String, weights: String, on: Boolean = true): String? {
            sp.putString("p", page("banner_screen", origins, weights, on))
            val box = FrameLayout(a)
            AdController(a, "p").setBannerContainer(box).showAd()
            idle(100)
            return origin(box)
        }
        assertEquals("gdt", pick("\"gdt\",\"toutiao\"", "100,0"))
        assertEquals("toutiao", pick("\"gdt\",\"toutiao\"", "0,100"))
        assertEquals("gdt", pick("\"toutiao\"", "0,100")) // a weight without a name: gdt
        assertEquals("toutiao", pick("\"x\"", "100")) // an unknown name: toutiao
        // With status false nothing is shown.
        assertNull(pick("\"gdt\"", "100", false))
    }

    @Test
    fun rewardWindowKeepsSplashWithoutAdUntilItEnds() {
        // getNoAdTime maps the reward count to a window in ms: 0 gives none, 1 gives 1 h, 2 gives
        // 3 h, 3 gives 24 h and 5 gives 72 h.
        assertEquals(listOf(0L, 3_600_000L, 10_800_000L, 86_400_000L, 259_200_000L), listOf(0, 1, 2, 3, 5).map { AdController.getNoAdTime(it) })
        fetchConfig()
        // One reward video watched just now opens a 1 h window by getNoAdTime(1).
        sp.putLong(SEE_VIDEO_AD_TIME_KEY, System.currentTimeMillis()).putInt(SEE_VIDEO_AD_COUNT_KEY, 1)
        val s = splash()
        await { s.isFinishing }
        // Inside the window the splash closes without showing an ad.
        assertNull(origin(s.findViewById(R.id.splashContainer)))
        wentHome(s)
        // Moves the watch time back by 1 h plus 1 ms, just past the window; the next splash resets
        // the count to 0 and shows an ad again.
        sp.putLong(SEE_VIDEO_AD_TIME_KEY, System.currentTimeMillis() - 3_600_001)
        val s2 = splash()
        assertEquals(0, sp.getInt(SEE_VIDEO_AD_COUNT_KEY))
        await { origin(s2.findViewById(R.id.splashContainer)) != null }
    }
}
