/*
 * Robolectric tests for helpers from the shared base library and for the app's audio manager: an
 * MD5 string extension, a permission gate that asks through a dialog, the audio download and its
 * stored path, the about screen's title bar, a view holder, and the toast and log helpers. Each
 * test sets up its own activity or uses the Robolectric application. Where a helper works through
 * posted callbacks or a background download, the test idles the main looper or waits before it
 * asserts.
 */
package com.valrobex.gouyu

import android.Manifest
import android.content.DialogInterface
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.baselibrary.toMd5
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.permissionRun
import com.renlalio.baselibrary.utils.toast
import com.valrobex.gouyu.network.AnimalAudioManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun md5IsLowerHexAndLeavesEmptyAsIs() {
        // The expected value is the well-known lowercase-hex MD5 digest of "123456"; the next line
        // checks that an empty string comes back empty instead of being hashed.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", "123456".toMd5())
        assertEquals("", "".toMd5())
    }

    @Test
    fun permissionRunRunsAtOnceWhenGrantedAndAsksOtherwise() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = mutableListOf<String>()
        // RECORD_AUDIO starts out ungranted here, so permissionRun shows an AlertDialog instead of
        // running the action.
        activity.permissionRun(arrayOf(Manifest.permission.RECORD_AUDIO), { results += "ran" }, { results += it }, "要麦克风")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling the main looper runs anything the click posted, so the failure callback has had
        // its chance to add "取消了申请" before results is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("取消了申请"), results)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With the permission granted, the action runs within this call, with no dialog and no
        // looper idling before the check.
        activity.permissionRun(arrayOf(Manifest.permission.RECORD_AUDIO), { results += "ran" }, { results += it }, "要麦克风")
        assertEquals(listOf("取消了申请", "ran"), results)
    }

    @Test
    fun animalAudioIsDownloadedAndItsPathKept() {
        useStandInServer()
        val app = RuntimeEnvironment.getApplication()
        val cat = AnimalResources.catResources[1]
        AnimalAudioManager.putAnimalAudio(cat, app)
        // The download finishes in the background, so the test waits until getAnimalAudio reports
        // a stored path.
        waitUntil { AnimalAudioManager.getAnimalAudio(cat, app) != null }
        val bytes = File(AnimalAudioManager.getAnimalAudio(cat, app)!!).readBytes()
        // A WAV file starts with the RIFF tag, and matching the byte count of the bundled
        // cat_2.wav shows that the whole file was saved.
        assertEquals("RIFF", String(bytes, 0, 4))
        assertEquals(javaClass.getResourceAsStream("/audio/cat_2.wav")!!.readBytes().size, bytes.size)
    }

    @Test
    fun actionBarTakesItsTitleAndGoesBack() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("关于我们", about.findViewById<TextView>(com.renlalio.baselibrary.R.id.titleText).text.toString())
        about.findViewById<android.view.View>(com.renlalio.baselibrary.R.id.goBack).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun viewHolderToastsAndLogs() {
        val app = RuntimeEnvironment.getApplication()
        // The TextView gets R.id.voiceName so that setText and getView can find it inside the
        // wrapped layout.
        val holder = BaseViewHolder(LinearLayout(app).apply { addView(TextView(app).apply { id = R.id.voiceName }) })
        holder.setText(R.id.voiceName, R.string.app_name)
        assertEquals(app.getString(R.string.app_name), holder.getView<TextView>(R.id.voiceName).text.toString())

        app.toast("一")
        val first = ShadowToast.getLatestToast()
        app.toast("二")
        assertEquals("二", ShadowToast.getTextOfLatestToast())
        // The helper cancels the previous toast when it shows a new one.
        assertTrue(shadowOf(first).isCancelled)

        iLog(this, "信息", "标签")
        eLog("错误")
        val logs = ShadowLog.getLogs().map { it.type to it.tag + ":" + it.msg }
        // iLog takes the message before the tag, and both logged tags start with "myLog,"; eLog,
        // given no tag, uses the calling class's name, here UtilsTest.
        assertTrue(logs.contains(Log.INFO to "myLog,标签:信息"))
        assertTrue(logs.contains(Log.ERROR to "myLog,UtilsTest:错误"))
    }
}
