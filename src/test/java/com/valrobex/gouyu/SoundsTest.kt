/*
 * Taps sounds on the cat, dog and zoo pages of HomeActivity and checks that each is downloaded
 * into filesDir once and played through PlayAudioService, and that the play bar shows and controls
 * it. start() binds the service before building home, records every data source handed to
 * ShadowMediaPlayer and gives each sound a 1 s length. tap() switches page, finds the row by name,
 * waits for the file and playback, then checks the file played and the bar text.
 */
package com.valrobex.gouyu

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.network.AnimalAudioManager
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL
import java.time.Duration

/** Jobs 4 and 5: sounds of the cat/dog and zoo lists, downloaded once and played; the play bar. */
@RunWith(RobolectricTestRunner::class)
class SoundsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every data source the media player is given, in order; the last is the sound just started.
     */
    private val played = mutableListOf<DataSource>()
    private lateinit var service: PlayAudioService
    private lateinit var home: HomeActivity
    private val bar get() = home.findViewById<TextView>(R.id.currentPlay).text.toString()
    private val playPause get() = home.findViewById<View>(R.id.playPause)

    @Before
    fun start() {
        useStandInServer()
        // Each sound lasts 1000 ms, so one plays out after 1 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Bound before home is built, so home's bindService receives this service.
        service = playAudioServiceForBinding()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /** Taps [bean] in the [columns]-column list [listId] of page [page]; waits until it plays and returns its file. */
    private fun tap(page: Int, listId: Int, columns: Int, bean: AnimalBean): File {
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        // Idling after the page change lets the fragment's view and list be laid out before they
        // are read.
        pager.currentItem = page
        shadowOf(Looper.getMainLooper()).idle()
        val list = (pager.adapter as FragmentPagerAdapter).getItem(page).requireView().findViewById<RecyclerView>(listId)
        // Cat and dog lists use two columns, the zoo list three.
        assertEquals(columns, (list.layoutManager as GridLayoutManager).spanCount)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.voiceName)?.text == bean.name }.performClick()
        // The download answers on OkHttp's thread while the main looper runs, as on the screen.
        waitUntil { AnimalAudioManager.getAnimalAudio(bean, app) != null && service.isPlay() }
        // Downloads are saved under animal_audio/ by bean id.
        val file = File(app.filesDir, "animal_audio/${bean.id}")
        assertEquals(DataSource.toDataSource(file.absolutePath), played.last())
        assertEquals(bean.name, bar)
        return file
    }

    @Test
    fun catSoundIsDownloadedOnceAndPlayed() {
        val bean = AnimalResources.catResources[1]
        val file = tap(1, R.id.animalRecycler, 2, bean)
        // The saved file must match the bytes at the bean's URL.
        assertArrayEquals(URL(bean.url).readBytes(), file.readBytes())
        // Overwrites the saved file; if the second tap still finds "saved", it played the kept
        // file and did not download again.
        file.writeText("saved")
        playPause.performClick()
        assertFalse(service.isPlay())
        tap(1, R.id.animalRecycler, 2, bean)
        assertEquals("saved", file.readText())
        // A bean whose URL points to a file the server lacks.
        val missing = AnimalBean("无", bean.url.replace("cat_2", "none"), 0, 99)
        service.play(missing)
        runLooperFor(1000)
        // A failed download keeps nothing and starts no playback.
        assertNull(AnimalAudioManager.getAnimalAudio(missing, app))
        assertFalse(service.isPlay())
    }

    @Test
    fun zooSoundIsDownloadedAndPlayed() {
        val bean = AnimalResources.zooResources[2]
        assertArrayEquals(URL(bean.url).readBytes(), tap(3, R.id.zoomRecycler, 3, bean).readBytes())
    }

    @Test
    fun playBarPausesResumesAndStopsAfterOneCompletion() {
        tap(2, R.id.animalRecycler, 2, AnimalResources.dogResources[0])
        assertTrue(playPause.isSelected)
        playPause.performClick()
        assertFalse(service.isPlay() || playPause.isSelected)
        playPause.performClick()
        assertTrue(service.isPlay() && playPause.isSelected)
        // Two seconds of looper time pass the 1 s length; playback stops after one completion
        // rather than looping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(service.isPlay() || playPause.isSelected)
    }
}
