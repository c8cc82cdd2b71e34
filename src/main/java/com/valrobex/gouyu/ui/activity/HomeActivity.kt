/*
 * Runs the app's main screen: a four-page ViewPager of sound-choosing fragments with custom tabs,
 * a side drawer with account and info links, and a play bar driven by a bound PlayAudioService.
 * Login state flows from LoginBean.liveData into the drawer, which switches between the log-in
 * view and the signed-in view and shows or hides the member and account-removal controls. After
 * the service binds, every fragment gets a play action and the activity registers itself as the
 * IPlayAudioCallback. Service events then update the play bar and repeat sounds. onDestroy unbinds
 * the service and removes the callback.
 */
package com.valrobex.gouyu.ui.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.ExitDialog
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.ui.fragment.Animal
import com.valrobex.gouyu.ui.fragment.CatDogVoiceFragment
import com.valrobex.gouyu.ui.fragment.ChooseAudioFragment
import com.valrobex.gouyu.ui.fragment.TranslationFragment
import com.valrobex.gouyu.ui.fragment.ZooVoiceFragment
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.feedback.SendFeedbackActivity
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.renlalio.baselibrary.ui.WebViewActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.activity_main.*

class HomeActivity : AppCompatActivity(), IPlayAudioCallback {

    // Null until onServiceConnected runs; every use goes through ?., so play-bar taps before
    // binding do nothing.
    private var playAudioService: PlayAudioService? = null

    // Page order matters: tabTitle and tabIcon are read by the same index, so all three arrays
    // must keep the same order and length. These instances are built once and handed back by the
    // adapter.
    private val fragments = arrayOf<ChooseAudioFragment>(TranslationFragment(), CatDogVoiceFragment.newInstance(Animal.cat), CatDogVoiceFragment.newInstance(Animal.dog), ZooVoiceFragment())

    private val tabTitle = arrayOf("翻译", "猫语", "狗语", "动物园")
    private val tabIcon = arrayOf(R.drawable.selector_translation, R.drawable.selector_cat, R.drawable.selector_dog, R.drawable.selector_zoo)

    // Plays left for the current sound. The play action sets it and onAudioCompletion lowers it.
    // Starting at 1 means a completion before any selection pauses playback.
    private var playCount = 1

    companion object {
        /**
         * Request code sent with the SignActivity launch.
         */
        private const val LOGIN_CODE = 11
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.white)
            .statusBarDarkFont(true)
            .init()

        setContentView(R.layout.activity_main)

        // A null user shows the log-in view and hides the account-removal button. A non-null user
        // with vip 0 gets the ordinary label and the open-members button. Any other vip value
        // hides ads and that button.
        LoginBean.liveData.observe(this, Observer {
            if (it == null) {
                // showNext only flips between the two children, so the current view is checked
                // first. Without the check, a repeat emission in the same state would flip to the
                // wrong view.
                if (viewSwitcher.currentView != logIn) {
                    viewSwitcher.showNext()
                }
                writeOff.visibility = View.GONE
            } else {
                // The if expression both sets the button's visibility and yields the label text.
                loginUser.text =
                    if (it.vip == 0) {
                        openMembers.visibility = View.VISIBLE
                        "普通用户:${it.id}"
                    } else {
                        AdController.hideAd()
                        openMembers.visibility = View.GONE
                        "会员用户:${it.id}"
                    }

                if (viewSwitcher.currentView != signView) {
                    viewSwitcher.showNext()
                }
                writeOff.visibility = View.VISIBLE
            }
        })


        // With this behaviour only the visible page reaches RESUMED. getItem returns the prebuilt
        // instances instead of creating new ones.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
        // Creates one tab per page, so the loop below runs fragments.size times. Adding a page
        // without adding an icon and a title would make tabIcon[i] or tabTitle[i] throw.
        tabs.setupWithViewPager(viewPager)

        //缓存fragment
        viewPager.offscreenPageLimit = 4

        for (i in 0 until tabs.tabCount) {
            val tab = tabs.getTabAt(i) ?: continue
            // attachToRoot is false because the tab takes the view through customView.
            val view = LayoutInflater.from(this)
                    .inflate(R.layout.item_home_tabs, tabs, false)
            tab.customView = view
            view.findViewById<ImageView>(R.id.tabItemIcon).setImageResource(tabIcon[i])
            view.findViewById<TextView>(R.id.tabItemTitle).text = tabTitle[i]
        }

        //设置翻译界面打开drawerLayout
        (fragments.find { it is TranslationFragment } as? TranslationFragment)?.run {
            // Toggles the start-edge drawer. If the array held no TranslationFragment, find would
            // return null and no listener would be set.
            openDrawClickListener = {
                if (this@HomeActivity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    this@HomeActivity.drawerLayout.closeDrawer(GravityCompat.START)
                } else {
                    this@HomeActivity.drawerLayout.openDrawer(GravityCompat.START)
                }
            }
        }
        //设置播放条显示时机
        floatView.visibility = View.GONE
        // onPageSelected does not fire for the first page, so the GONE set above must match page
        // 0, the translation page.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            override fun onPageSelected(position: Int) {
                if (fragments[position] is TranslationFragment) {
                    floatView.visibility = View.GONE
                } else {
                    floatView.visibility = View.VISIBLE
                }
            }
        })

        // BIND_AUTO_CREATE creates the service if it is not running. The connection property is
        // initialised during construction, before onCreate, so it is ready here.
        bindService(Intent(this, PlayAudioService::class.java), connection, Context.BIND_AUTO_CREATE)

        // The selected state means playing. It is flipped first, then the new state decides
        // between resume and pause.
        playPause.setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                playAudioService?.resume()
            } else {
                playAudioService?.pause()
            }
        }

        initListener()
    }

    private fun initListener() {
        userProtocol.setOnClickListener {
            startActivity(AgreementContentActivity.getIntent(this@HomeActivity, AgreementType.fuwu))
        }
        privacyStatement.setOnClickListener {
            WebViewActivity.goToPrivacyPolicy(this@HomeActivity)
        }
        aboutUs.setOnClickListener {
            startActivity(Intent(this@HomeActivity, AboutActivity::class.java))
        }
        feedback.setOnClickListener {
            startActivity(Intent(this@HomeActivity, SendFeedbackActivity::class.java))
        }
        logIn.setOnClickListener {
            startActivityForResult(Intent(this@HomeActivity, SignActivity::class.java), LOGIN_CODE)
        }
        // Tapping the user label asks for confirmation before calling LoginBean.updateUserInfo.
        // The observer above then redraws the drawer from the new liveData value.
        loginUser.setOnClickListener {
            AlertDialog.Builder(this@HomeActivity).setMessage("是否要退出登录？")
                    .setPositiveButton("是") { _, _ ->
                        LoginBean.updateUserInfo("")
                    }
                    .setNegativeButton("否") { _, _ -> }
                    .show()
        }

        openMembers.setOnClickListener {
            startActivity(Intent(this@HomeActivity, OpenMemberActivity::class.java))
        }
        writeOff.setOnClickListener {
            AlertDialog.Builder(this@HomeActivity)
                    .setMessage("注销账号后，该账号下的所有信息将被清空。\n确定注销？")
                    .setTitle("注销账号")
                    .setPositiveButton("确定") { _, _ ->
                        LoginBean.liveData.value?.let {
                            // Runs only when a user is present. It passes the user's id, a success
                            // handler and a failure handler.
                            registerLogin.writeOff(it.id, {
                                toast(this@HomeActivity, "注销成功")
                                LoginBean.updateUserInfo("null")
                            }) {
                                toast(this@HomeActivity, "注销失败")
                            }
                        }
                    }
                    .setNegativeButton("取消") { _, _ -> }
                    .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // playAudioService still points at the service after unbinding, so the callback can still
        // be removed.
        unbindService(connection)
        playAudioService?.removeCallBack(this)
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            if (binder is PlayAudioBinder) {
                playAudioService = binder.service
                // Each selection stores its repeat count in playCount and plays once; a looping
                // player never completes. onAudioCompletion then counts plays down, starts the
                // sound again while some are left and pauses at zero.
                val playAction: (animal: AnimalBean, Int) -> Unit = { animal, count ->
                    playCount = count
                    playAudioService?.play(animal)
                }
                // Every fragment receives the same action, so any page's selection replaces the
                // sound and repeat count.
                fragments.forEach {
                    it.setChooseAudioAction(playAction)
                }
                playAudioService?.addCallback(this@HomeActivity)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    // Lazy, so RegisterLogin is only built on the first account removal.
    private val registerLogin: RegisterLogin by lazy { RegisterLogin(this) }
    private val exitDialog: ExitDialog by lazy { ExitDialog(this) }

    override fun onBackPressed() {
        // super is not called, so back never finishes the activity directly. The exit dialog takes
        // over.
        exitDialog.showAd()
    }

    override fun onAudioPlay(animal: AnimalBean) {
        // Synthetic view lookups can return null, for example after the layout is gone, hence the
        // ?. calls.
        currentPlay?.text = animal.name
        playPause?.isSelected = false
    }

    override fun onAudioResume() {
        playPause?.isSelected = true
    }

    override fun onAudioPause() {
        playPause?.isSelected = false
    }

    // Example: if a selection passes count 3, the first completion leaves 2 and resumes. The next
    // leaves 1 and resumes. The third reaches 0 and pauses, so the sound plays three times. A
    // count of 0 or 1 pauses after the first play.
    override fun onAudioCompletion() {
        playCount--
        if (playCount <= 0) {
            playPause?.isSelected = false
            playAudioService?.pause()
        } else {
            playAudioService?.resume()
        }
    }
}
