package com.valrobex.gouyu

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.gouyu.service.PlayAudioService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import java.time.Duration

/** Points the server settings at the stand-in server on this machine. */
fun useStandInServer() {
    SPUtil.getInstance().putString(BaseConstant.SERVER_URL_KEY, StandInServer.start())
        .putString("wechat_token_url", StandInServer.wechatTokenUrl())
}

/** Runs the main looper, its clock too, until [done] holds: network answers arrive there from other threads. */
fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        runLooperFor(20)
    }
}

/** Runs the main looper, its clock too, for [ms] while answers may come from other threads: to see that nothing arrives. */
fun runLooperFor(ms: Long) = repeat((ms / 20).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    Thread.sleep(20)
}

/** Creates PlayAudioService and hands its binder to bindService: Robolectric hands on a null binder otherwise. */
fun playAudioServiceForBinding(): PlayAudioService {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(PlayAudioService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayAudioService::class.java), service.onBind(null))
    return service
}

/** Builds the activity that [from] started last, as the system would. */
fun <T : Activity> startedActivity(from: Activity, cls: Class<T>): ActivityController<T> {
    val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
    if (intent.component?.className != cls.name) throw AssertionError("started ${intent.component?.className}")
    return Robolectric.buildActivity(cls, intent).setup()
}

/** The texts a person sees on the screen. */
fun screenTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> emptyList()
}
