/*
 * Opens HomeActivity against the local server and checks the titles and icons of the four tabs,
 * that the drawer starts moving when openDraw is tapped, and that floatView shows only while the
 * fourth page is current.
 */
package com.valrobex.gouyu

import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun tabsPagesDrawerAndPlayBar() {
        useStandInServer()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("翻译", "猫语", "狗语", "动物园"), (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabItemTitle).text.toString()
        })
        (0 until tabs.tabCount).forEach { assertNotNull(tabs.getTabAt(it)!!.customView!!.findViewById<android.widget.ImageView>(R.id.tabItemIcon).drawable) }

        // The translation page opens the drawer (it slides in as the screen draws, which Robolectric doesn't).
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Records each drawer state change; only STATE_SETTLING is expected, since the slide needs
        // drawing frames that Robolectric doesn't produce.
        val states = mutableListOf<Int>()
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) { states += newState }
        })
        home.findViewById<View>(R.id.openDraw).performClick()
        assertEquals(listOf(DrawerLayout.STATE_SETTLING), states)
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        val floatView = home.findViewById<View>(R.id.floatView)
        assertEquals(View.GONE, floatView.visibility)
        // Setting currentItem updates floatView at once, with no looper step needed before the
        // check.
        pager.currentItem = 3
        assertEquals(View.VISIBLE, floatView.visibility)
        pager.currentItem = 0
        assertEquals(View.GONE, floatView.visibility)
    }
}
