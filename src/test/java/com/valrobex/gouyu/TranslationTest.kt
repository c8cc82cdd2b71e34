/*
 * Drives the translation page of HomeActivity: holding the people button records speech or takes
 * typed text and loops a cat or dog sound, and the animal button shows sayings of the chosen
 * animal. start() resets the class's static use count, clears heard text, saves every cat and dog
 * sound ahead, binds PlayAudioService before building home and signs in a non-VIP user. hold()
 * presses and releases a button with a real pause between, and pausedAfter() measures in real time
 * how long the sound kept looping.
 */
package com.valrobex.gouyu

import android.Manifest.permission.RECORD_AUDIO
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.baidu.speech.EventManagerFactory
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.gouyu.network.AnimalAudioManager
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.ui.activity.HomeActivity
import com.valrobex.gouyu.ui.fragment.TranslationFragment
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Jobs 6-9 on the translation page: voice, typed text, animal to human, the free-use rule. */
@RunWith(RobolectricTestRunner::class)
class TranslationTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: PlayAudioService
    private lateinit var home: HomeActivity
    private lateinit var page: View
    /**
     * Looks up views inside the translation fragment only.
     */
    private fun <T : View> v(id: Int) = page.findViewById<T>(id)
    private val people get() = v<View>(R.id.peopleVoice)
    private val animal get() = v<View>(R.id.animalVoice)
    /**
     * The name of the sound now in the play bar.
     */
    private val playing get() = v<TextView>(R.id.currentPlay).text.toString()

    @Before
    fun start() {
        useStandInServer()
        // The use count lives in the class, read once per process: each test starts as a fresh install.
        TranslationFragment::class.java.getDeclaredField("userCount").apply { isAccessible = true }.setInt(null, 0)
        // Clears heard text left by another test, so recognition hears nothing unless a test sets
        // it.
        EventManagerFactory.setHeardText(null)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // The cat and dog sounds are saved beforehand, so the random pick plays at once.
        val sounds = AnimalResources.catResources + AnimalResources.dogResources
        sounds.forEach { AnimalAudioManager.putAnimalAudio(it, app) }
        // Waits for every sound to be saved, since saving finishes off the main thread.
        waitUntil { sounds.all { AnimalAudioManager.getAnimalAudio(it, app) != null } }
        service = playAudioServiceForBinding()
        // An ordinary non-VIP user, so the free-use rule applies.
        LoginBean.updateUserInfo("{\"id\":1,\"vip\":0}")
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        page = home.supportFragmentManager.fragments.first { it is TranslationFragment }.requireView()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun hold(view: View, ms: Long = 0) {
        view.isPressed = true
        idle()
        // The lengths asserted are measured with System.currentTimeMillis, so the hold spends real
        // time, not looper time.
        Thread.sleep(ms)
        view.isPressed = false
        idle()
    }

    /** Waits until the looping sound pauses; returns how long after [since] it did. */
    private fun pausedAfter(since: Long): Long {
        waitUntil { !service.isPlay() }
        return System.currentTimeMillis() - since
    }

    @Test
    fun voiceIsRecognisedAndLoopsACatSoundForTheHeldTime() {
        shadowOf(app).denyPermissions(RECORD_AUDIO)
        hold(people)
        // With the permission denied, pressing opens a dialog asking to grant it.
        assertTrue("去授权" in screenTexts(ShadowDialog.getLatestDialog().window!!.decorView))
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val said = v<TextView>(R.id.recognitionResult)
        hold(people)
        // Hearing nothing shows the nothing-heard message and plays no sound.
        assertEquals("没有检测到你说话，请避开嘈杂的环境等", said.text.toString())
        assertFalse(service.isPlay())

        EventManagerFactory.setHeardText("你好小猫")
        people.isPressed = true
        idle()
        assertEquals("你好小猫", said.text.toString())
        // Held 1.2 s of real time; the sound keeps looping through 3 s of looper time and pauses
        // no sooner than 1200 ms after release.
        Thread.sleep(1200)
        val released = System.currentTimeMillis()
        people.isPressed = false
        waitUntil { service.isPlay() }
        assertEquals("你好小猫", said.text.toString())
        assertTrue(playing in AnimalResources.catResources.map { it.name })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue("loops", service.isPlay())
        assertTrue(pausedAfter(released) >= 1200)
    }

    @Test
    fun closedHomeLeavesNoPageBoundToThePlayer() {
        // Building and destroying another home must leave the number of bound connections as it
        // was, so the page unbinds on destroy.
        val bound = shadowOf(app).boundServiceConnections.size
        Robolectric.buildActivity(HomeActivity::class.java).setup().destroy()
        assertEquals(bound, shadowOf(app).boundServiceConnections.size)
    }

    @Test
    fun typedTextPlaysADogSound500msACharAtLeast1s() {
        v<RadioButton>(R.id.dogButton).isChecked = true
        val input = v<EditText>(R.id.inputSpeakText)
        // Each character takes 500 ms with a 1 s floor: three characters give 1500 ms, one gives
        // 1000 ms.
        for ((text, ms) in listOf("汪汪汪" to 1500, "汪" to 1000)) {
            input.setText(text)
            val released = System.currentTimeMillis()
            hold(people)
            // The typed text is cleared once used.
            assertEquals("", input.text.toString())
            waitUntil { service.isPlay() }
            assertTrue(playing in AnimalResources.dogResources.map { it.name })
            assertTrue(pausedAfter(released) >= ms)
        }
    }

    @Test
    fun animalButtonTellsSayingsOfTheChosenAnimalWithoutRepeats() {
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val speak = v<TextView>(R.id.animalSpeak)
        animal.isPressed = true
        // While the button is held the page shows its recognising text.
        assertEquals("正在识别...", speak.text.toString())
        animal.isPressed = false
        val said = mutableListOf(speak.text.toString())
        // Six sayings in all: the first plus five more holds.
        repeat(5) { hold(animal); said += speak.text.toString() }
        // Three draws of six use up a round: none repeats within it.
        assertEquals(6, said.take(3).toSet().size + said.drop(3).toSet().size)
        assertTrue(AnimalResources.catSaying.toList().containsAll(said))
        // Switching to dog makes the next saying come from the dog list.
        v<RadioButton>(R.id.dogButton).isChecked = true
        hold(animal)
        assertTrue(speak.text.toString() in AnimalResources.dogSaying)
    }

    @Test
    fun signedOutSignsInOrdinaryUserGets20UsesVipNoLimit() {
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        // Takes the next started activity's class name, or null if nothing started.
        val started = { shadowOf(home).nextStartedActivity?.component?.className }
        LoginBean.updateUserInfo("")
        animal.isPressed = true
        // Signed out, a press opens SignActivity.
        assertEquals(SignActivity::class.java.name, started())
        animal.isPressed = false
        LoginBean.updateUserInfo("{\"id\":1,\"vip\":0}")
        shadowOf(home).clearNextStartedActivities()
        // Ten holds leave user_count_k at 20 and open no page; the next press then opens
        // OpenMemberActivity.
        repeat(5) { hold(animal) }
        repeat(5) { hold(people) }
        assertNull(started())
        assertEquals(20, SPUtil.getInstance().getInt("user_count_k"))
        people.isPressed = true
        assertEquals(OpenMemberActivity::class.java.name, started())
        people.isPressed = false
        // As VIP the same press opens nothing: no limit.
        LoginBean.updateUserInfo("{\"id\":1,\"vip\":1}")
        shadowOf(home).clearNextStartedActivities()
        hold(animal)
        assertNull(started())
    }
}
