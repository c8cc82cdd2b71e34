package com.valrobex.adlibrary

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdConstants

/**
 * The splash ad shown when the app comes back from the background; AdController finishes it.
 */
class SplashActivityAD : AppCompatActivity(R.layout.activity_splash) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdController(this, AdConstants.START_PAGE).setContainer(findViewById<FrameLayout>(R.id.splashContainer)).showAd()
    }
}
