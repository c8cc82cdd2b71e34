/*
 * Fills the about screen with the app's label and the versionName that the package manager reports
 * for this package.
 */
package com.renlalio.baselibrary.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R

class AboutActivity : AppCompatActivity(R.layout.activity_about) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.appName).text = applicationInfo.loadLabel(packageManager)
        // Flags 0 asks for no extra package details, since only versionName is read.
        findViewById<TextView>(R.id.appVersion).text =
            "版本号：${packageManager.getPackageInfo(packageName, 0).versionName}"
    }
}
