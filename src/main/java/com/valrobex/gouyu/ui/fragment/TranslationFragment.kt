/*
 * Hosts the translation screen: holding the person button records speech through the Baidu speech
 * EventManager, or takes typed text instead, then plays a random cat or dog sound from a bound
 * PlayAudioService for a time derived from that input. Recognition events arrive in onEvent, which
 * stores the latest partial text in resultText; stop() plays only if that text is set, and a
 * shared Timer pauses playback once recordingDuration has passed. The animal button does not
 * record; it shows a placeholder while held and a random saying from the current animal's list on
 * release. Recording and the animal button need the record permission, a logged-in user from
 * LoginBean.liveData, and for grade 0 a remaining use counted in shared preferences.
 */
package com.valrobex.gouyu.ui.fragment

import android.Manifest.permission.RECORD_AUDIO
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdConstants
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService
import com.yanzhenjie.permission.AndPermission
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.dLog
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.fragment_translation.*
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives its own recognizer's events through EventListener and playback state through
 * IPlayAudioCallback; both registrations happen in onCreate and the service connection, and both
 * are undone in onDestroy.
 */
class TranslationFragment : ChooseAudioFragment(), EventListener, IPlayAudioCallback {
    /**
     * Created on first access, which is the registerListener call in onCreate, so context is
     * already attached; the same instance handles start, stop and the cancel sent in onDestroy.
     */
    private val asr: EventManager by lazy {
        EventManagerFactory.create(context, "asr")
    }

    /**
     * One Timer thread runs every auto-pause task; it is cancelled in onDestroy, after which it
     * cannot schedule again.
     */
    private val timer = Timer()

    //点击“open draw”的回调
    var openDrawClickListener: ((View) -> Unit)? = null

    //录音时间
    private var startRecordingTime: Long = 0

    /**
     * Milliseconds that playAnimalVoice lets playback run before pausing; set by stop() from the
     * hold time or by the typed-text path from text length.
     */
    var recordingDuration: Long = 0
    /**
     * Latest recognized or typed text; start() clears it, so stop() plays only when a partial
     * result arrived during the current hold.
     */
    var resultText: String? = null
    /**
     * null sends the user to SignActivity, 0 allows limited uses through tryUser, and any other
     * value is unlimited; it follows LoginBean.liveData while the view exists.
     */
    var vipGrade: Int? = null //应用内vip等级

    /**
     * Pending pause task from playAnimalVoice, kept so start() and the next playback can cancel
     * it.
     */
    private var task: TimerTask? = null

    /**
     * Set by the radio group; decides which sound list and which saying list are used.
     */
    var currentAnimal: AnimalType = AnimalType.cat

    /**
     * Copies of the saying arrays that the animal button draws from without repeats, removing each
     * shown saying and refilling when few remain.
     */
    var catSaying = arrayListOf(*AnimalResources.catSaying)
    var dogSaying = arrayListOf(*AnimalResources.dogSaying)

    /**
     * userCount is read from SPUtil once when the class loads and is shared by every instance;
     * tryUser is the only place that changes and stores it.
     */
    companion object {
        //使用次数键
        private const val USER_COUNT_KEY = "user_count_k"

        //已经使用的次数。每次点击都会加1，达到20次后，如果没有开通VIP则跳转到开通界面
        private var userCount = SPUtil.getInstance().getInt(USER_COUNT_KEY)

        // Grants a use while fewer than 20 are counted, incrementing and storing the count each
        // time. The listeners call it on both press and release, so one full hold uses two; at 19
        // a press passes and stores 20, and the following release returns false and opens
        // OpenMemberActivity.
        fun tryUser(): Boolean {
            if (userCount < 20) {
                ++userCount
                SPUtil.getInstance().putInt(USER_COUNT_KEY, userCount)
                return true
            }

            return false
        }
    }

    private fun start() {
        // Cancels a pending pause so it cannot cut into the next playback, and pauses current
        // playback before recording.
        task?.cancel()

        playAudioService?.pause()
        resultText = null

        // Press time; stop() subtracts it to get recordingDuration, so a hold from 1000 to 4500 ms
        // gives 3500 ms of playback.
        startRecordingTime = System.currentTimeMillis()
        // Parameters go as a JSON string; results come back through onEvent.
        asr.send("asr.start", "{\"accept-audio-volume\": false}", null, 0, 0)
    }

    private fun stop() {
        recordingDuration = System.currentTimeMillis() - startRecordingTime
        asr.send("asr.stop", null, null, 0, 0)

        // resultText is non-null only if onEvent stored a partial result since start(); otherwise
        // nothing plays.
        resultText?.let {
            playAnimalVoice()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for recognition events before any start can be sent.
        asr.registerListener(this)

        // Binding is asynchronous; playAudioService stays null, and every call on it is skipped,
        // until connection receives the binder.
        context?.bindService(
            Intent(context, PlayAudioService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )

        // The ad controller exists only if an activity was attached here; the banner code in
        // onViewCreated is skipped otherwise.
        activity?.let {
            adController = AdController(it, AdConstants.HOME_PAGE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_translation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        openDraw.setOnClickListener {
            openDrawClickListener?.invoke(it)
        }


        // showNext just moves to the next child, so animalSwitcher is flipped only when it isn't
        // already showing the chosen animal's view.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == catButton.id) {
                currentAnimal = AnimalType.cat

                if (animalSwitcher.currentView != cat) {
                    animalSwitcher.showNext()
                }
            } else if (checkedId == dogButton.id) {
                currentAnimal = AnimalType.dog

                if (animalSwitcher.currentView != dog) {
                    animalSwitcher.showNext()
                }
            }
        }

        LoginBean.liveData.observe(viewLifecycleOwner) {
            vipGrade = it?.vip
        }

        // Empty input means a voice hold: permission check, then login and use checks, then start
        // on press and stop on release. Non-empty input is handled on release only, without the
        // permission, login or use checks.
        peopleVoice.onPressedListener = { _, isPressed ->
            if (inputSpeakText.text.isNullOrEmpty()) {
                if (ContextCompat.checkSelfPermission(requireContext(), RECORD_AUDIO) != PERMISSION_GRANTED) {
                    // The dialog appears on press only, so one hold shows it once; onGranted does
                    // nothing, so after granting the user must press again.
                    if (isPressed) {
                        AlertDialog.Builder(requireContext()).run {
                            setMessage("使用该功能必须授予应用麦克风权限，才能正常使用，去授权？")
                            setPositiveButton("去授权") { _, _ ->
                                AndPermission.with(this@TranslationFragment)
                                    .runtime()
                                    .permission(RECORD_AUDIO)
                                    .onDenied {
                                        toast("拒绝了申请")
                                    }
                                    .onGranted {

                                    }
                                    .start()
                            }
                            setNegativeButton("取消") { _, _ ->
                                toast("取消了申请")
                            }
                            show()
                        }
                    }
                } else {
                    when (vipGrade) {
                        null -> {
                            // A missing login opens SignActivity on press and again on release.
                            startActivity(Intent(context, SignActivity::class.java))
                        }
                        0 -> {
                            if (tryUser()) {
                                //停止播放
                                if (isPressed) {
                                    iLog("按下")
                                    start()
                                } else {
                                    iLog("抬起")
                                    stop()
                                }
                            } else {
                                startActivity(Intent(context, OpenMemberActivity::class.java))
                            }
                        }
                        else -> {
                            //VIP用户，不做限制
                            //停止播放
                            if (isPressed) {
                                iLog("按下")
                                start()
                            } else {
                                iLog("抬起")
                                stop()
                            }
                        }
                    }
                }
            } else {
                if (!isPressed) {
                    val inputText = inputSpeakText.text.toString()
                    if (inputText.isNotEmpty()) {
                        resultText = inputText
                        // Typed text gets 500 ms per character, at least 1000 ms: 1 character
                        // gives 500 and then 1000, 7 characters give 3500.
                        recordingDuration = inputText.length * 500L
                        if (recordingDuration < 1000) {
                            recordingDuration = 1000L
                        }

                        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.run {
                            hideSoftInputFromWindow(inputSpeakText.windowToken, 0)
                        }
                    }

                    // resultText and recordingDuration are already set here, so playback uses the
                    // typed text's length.
                    playAnimalVoice()

                    // Clearing the text fires the TextWatcher, which deselects peopleVoice and
                    // returns the next hold to voice mode.
                    inputSpeakText.setText("")
                }
            }
        }

        // Never records: with permission and a login it shows a placeholder on press and a random
        // saying on release; the grade-0 and unlimited branches differ only in the tryUser check.
        animalVoice.onPressedListener = { _, isPressed ->
            if (ContextCompat.checkSelfPermission(requireContext(), RECORD_AUDIO) != PERMISSION_GRANTED) {
                if (isPressed) {
                    AlertDialog.Builder(requireContext()).run {
                        setMessage("使用该功能必须授予应用麦克风权限，才能正常使用，去授权？")
                        setPositiveButton("去授权") { _, _ ->
                            AndPermission.with(this@TranslationFragment)
                                .runtime()
                                .permission(RECORD_AUDIO)
                                .onDenied {
                                    toast("拒绝了申请")
                                }
                                .onGranted {

                                }
                                .start()
                        }
                        setNegativeButton("取消") { _, _ ->
                            toast("取消了申请")
                        }
                        show()
                    }
                }
            } else {
                when (vipGrade) {
                    null -> {
                        startActivity(Intent(context, SignActivity::class.java))
                    }
                    0 -> {
                        if (tryUser()) {
                            if (isPressed) {
                                animalSpeak.text = "正在识别..."
                            } else {
                                // seed is non-negative, so seed % size is a valid index whenever
                                // the list is non-empty.
                                val seed = Random.nextInt(0, Int.MAX_VALUE)
                                when (currentAnimal) {
                                    AnimalType.cat -> {
                                        if (catSaying.isEmpty()) {
                                            catSaying = arrayListOf(*AnimalResources.catSaying)
                                        }

                                        val index = seed % catSaying.size
                                        animalSpeak.text = catSaying[index]

                                        // Removing the shown saying keeps it from repeating until
                                        // a refill; refilling at 3 or fewer means that, with 10
                                        // sayings, 7 distinct ones are shown before repeats can
                                        // occur.
                                        catSaying.removeAt(index)

                                        if (catSaying.size <= 3) {
                                            catSaying = arrayListOf(*AnimalResources.catSaying)
                                        }
                                    }
                                    AnimalType.dog -> {
                                        if (dogSaying.isEmpty()) {
                                            dogSaying = arrayListOf(*AnimalResources.dogSaying)
                                        }

                                        val index = seed % dogSaying.size
                                        animalSpeak.text = dogSaying[index]

                                        dogSaying.removeAt(index)

                                        if (dogSaying.size <= 3) {
                                            dogSaying = arrayListOf(*AnimalResources.dogSaying)
                                        }
                                    }
                                }
                            }
                        } else {
                            startActivity(Intent(context, OpenMemberActivity::class.java))
                        }
                    }
                    else -> {
                        //VIP用户，不做限制
                        if (isPressed) {
                            animalSpeak.text = "正在识别..."
                        } else {
                            val seed = Random.nextInt(0, Int.MAX_VALUE)
                            when (currentAnimal) {
                                AnimalType.cat -> {
                                    if (catSaying.isEmpty()) {
                                        catSaying = arrayListOf(*AnimalResources.catSaying)
                                    }

                                    val index = seed % catSaying.size
                                    animalSpeak.text = catSaying[index]

                                    catSaying.removeAt(index)

                                    if (catSaying.size <= 3) {
                                        catSaying = arrayListOf(*AnimalResources.catSaying)
                                    }
                                }
                                AnimalType.dog -> {
                                    if (dogSaying.isEmpty()) {
                                        dogSaying = arrayListOf(*AnimalResources.dogSaying)
                                    }

                                    val index = seed % dogSaying.size
                                    animalSpeak.text = dogSaying[index]

                                    dogSaying.removeAt(index)

                                    if (dogSaying.size <= 3) {
                                        dogSaying = arrayListOf(*AnimalResources.dogSaying)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // peopleVoice's selection mirrors whether there is typed text, matching the mode its
        // listener picks.
        inputSpeakText.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(s.isNullOrEmpty()){
                    peopleVoice.isSelected = false
                }else{
                    peopleVoice.isSelected = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        //首页banner广告
        adController?.run {
            // showAd is called on whatever setBannerContainer returns, with bannerAd as the
            // container.
            setBannerContainer(bannerAd).run {
                showAd()
            }
        }
    }

    /**
     * Called by the recognizer for each event; params carries a JSON object for that event.
     */
    override fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {
        eLog("name:$name,params:$params\n,\ndata:$data,data:$data\n,offset:$offset\n,length:$length")

        if (params == null) {
            return
        }

        // recognitionResult is a synthetic view reference and is null once the view is gone, so
        // events arriving after the view is destroyed or the fragment detached are dropped.
        if (recognitionResult == null) return
        if (!isAdded) return

        val json = JSONObject(params)

        when (name) {
            "asr.ready" -> {
                dLog("准备就绪")
                recognitionResult.text = "正在检测..."
            }

            "asr.error" -> {
                dLog("识别出错的提示音")
            }

            /* 识别结果 */
            "asr.partial" -> {
                dLog("识别结果")
                // Takes the first candidate in results_recognition; removeSuffix runs twice, so
                // "ab,," becomes "ab". A missing key or array gives null and the error text is
                // shown.
                resultText = try {
                    json.getJSONArray("results_recognition")
                        .get(0)
                        .toString()
                        .removeSuffix(",")
                } catch (e: JSONException) {
                    null
                }?.removeSuffix(",")

                resultText?.let {
                    recognitionResult.text = it
                } ?: let {
                    recognitionResult.text = "出错了"
                }
            }

            "asr.begin" -> {
                dLog("检测到第一句话说话开始")
            }

            "asr.end" -> {
                dLog("检测到第一句话说话结束")
            }

            "asr.finish" -> {
                dLog(" 一句话识别结束（可能含有错误信息）")
                // Only codes 1, 2, 3, 6, 7 and 9 change the text; any other value leaves the last
                // text shown.
                when (json.getInt("error")) {
                    7 -> {
                        recognitionResult.text = "没有检测到你说话，请避开嘈杂的环境等"
                    }
                    6 -> {
                        recognitionResult.text = "超时"
                    }
                    9 -> {
                        recognitionResult.text = "缺少权限"
                    }
                    3 -> {
                        recognitionResult.text = "音频错误"
                    }
                    1 -> {
                        recognitionResult.text = "网络超时"
                    }
                    2 -> {
                        recognitionResult.text = "网络连接失败"
                    }
                }
            }

            "asr.exit" -> {
                dLog("识别结束，资源释放")
            }

            "asr.cancel" -> {
                dLog("取消本次识别")
            }
        }
    }

    /**
     * Plays one random sound for the current animal and schedules a pause after recordingDuration.
     */
    fun playAnimalVoice() {
        iLog("执行播放:${recordingDuration}")

        val seed = Random.nextInt(0, Int.MAX_VALUE)
        // The list picked from is catResources or dogResources, the last expression of each
        // branch.
        val animalBeans = when (currentAnimal) {
            AnimalType.cat -> {
                if (0 <= recordingDuration && 10000 >= recordingDuration) {
                    AnimalResources.shortCatAudioDuration
                } else if (10000 <= recordingDuration && 20000 >= recordingDuration) {
                    AnimalResources.middleCatAudioDuration
                } else {
                    AnimalResources.longCatAudioDuration
                }
                AnimalResources.catResources
            }
            AnimalType.dog -> {
                if (0 <= recordingDuration && 20000 >= recordingDuration) {
                    AnimalResources.shortDogAudioDuration
                } else {
                    AnimalResources.longDogAudioDuration
                }
                AnimalResources.dogResources
            }
        }

        // Does nothing while the service is not yet bound.
        playAudioService?.play(animalBeans[seed % animalBeans.size], true)

        // Timer runs this on its own thread, so the pause is posted to the UI thread; once the
        // fragment has no activity nothing is paused.
        val timerTask = object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    playAudioService?.pause()
                }
            }
        }
        task?.cancel()
        task = timerTask
        // Playback is paused once recordingDuration has passed, so a 5500 ms input plays for about
        // 5.5 s. Only the latest task is kept, so a new playback and start() cancel the one before.
        timer.schedule(timerTask, recordingDuration)
    }

    /**
     * 按文字长度随机选取当前动物的一段音频，返回该音频及按每字500毫秒计算的播放次数。
     */
    @Deprecated("")
    private fun translationText(text: String): Pair<AnimalBean, Int>? {
        // The cat ranges meet at 15, and 15 lands in the short range because that test comes
        // first.
        val length = text.length
        val animalBeans = when (currentAnimal) {
            AnimalType.cat -> {
                if (0 <= length && 15 >= length) {
                    AnimalResources.shortCatAudioDuration
                } else if (15 <= length && 25 >= length) {
                    AnimalResources.middleCatAudioDuration
                } else {
                    AnimalResources.longCatAudioDuration
                }
            }
            AnimalType.dog -> {
                if (0 <= length && 20 >= length) {
                    AnimalResources.shortDogAudioDuration
                } else {
                    AnimalResources.longDogAudioDuration
                }
            }
        }

        val seed = Random.nextInt(0, Int.MAX_VALUE)
        // Each element pairs a resource id with a value compared against length * 500.
        val element = animalBeans[seed % animalBeans.size]

        // The sound is looked up by id in the animal's resource list; no match returns null.
        val bean = when (currentAnimal) {
            AnimalType.cat -> {
                AnimalResources.catResources.firstOrNull { it.id == element.first }
            }
            AnimalType.dog -> {
                AnimalResources.dogResources.firstOrNull { it.id == element.first }
            }
        }

        bean?.let {
            // Example: 10 characters give 5000, and with element.second 2000 the count is 5000 /
            // 2000 = 2 by integer division; 3 characters give 1500, and element.second of 1500 or
            // more gives 1.
            if (element.second < length * 500) {
                return bean to (length * 500 / element.second)
            }

            return bean to 1
        }

        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any recognition in progress, then stops events, the pause timer and playback
        // callbacks before unbinding the service.
        asr.send("asr.cancel", "{}", null, 0, 0)
        asr.unregisterListener(this)
        timer.cancel()
        playAudioService?.removeCallBack(this@TranslationFragment)
        context?.unbindService(connection)
    }

    //播放动物语音的服务
    var playAudioService: PlayAudioService? = null
    /**
     * Service callbacks can arrive after the view is destroyed, so the synthetic views are reached
     * with safe calls.
     */
    override fun onAudioPlay(animal: AnimalBean) {
        currentPlay?.text = animal.name
        playPause?.isSelected = false
    }

    override fun onAudioCompletion() {}

    override fun onAudioResume() {
        playPause?.isSelected = true
    }

    override fun onAudioPause() {
        playPause?.isSelected = false
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Only a PlayAudioBinder gives access to the service; the fragment then registers for
            // play, pause and resume callbacks.
            if (binder is PlayAudioBinder) {
                playAudioService = binder.service
                playAudioService?.addCallback(this@TranslationFragment)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Removes the callback but leaves playAudioService set.
            playAudioService?.removeCallBack(this@TranslationFragment)
        }
    }

    //选择的动物类型
    enum class AnimalType {
        cat,//小猫
        dog,//小狗
    }

    //banner 广告
    private var adController: AdController? = null
}
