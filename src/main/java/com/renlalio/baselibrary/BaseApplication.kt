/*
 * Application base that installs multidex as the base context attaches, then stores itself as the
 * app-wide context in onCreate.
 */
package com.renlalio.baselibrary

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

open class BaseApplication:Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
    override fun onCreate() {
        super.onCreate()
        context=this
    }
    companion object {
        /**
         * Reading it before onCreate runs throws.
         */
        lateinit var context: Application
            private set
    }

}
