/*
 * Wraps one SharedPreferences file as a lazily created singleton, reached through instance or
 * getInstance(). Getters fall back to the given default, which for booleans is false. Each put
 * writes through its own editor.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import com.renlalio.baselibrary.BaseApplication

/**
 * The app's SharedPreferences; each put returns this SPUtil so calls can be chained.
 */
class SPUtil private constructor(context: Context) {
    /**
     * The file is named after the package and is private to the app.
     */
    private val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    companion object {
        // Without this, the property getter would compile to getInstance() and clash on the JVM
        // with the function below; the rename makes it instance().
        @get:JvmName("instance")
        val instance: SPUtil by lazy { SPUtil(BaseApplication.context) }

        fun getInstance(): SPUtil = instance
    }

    fun getString(key: String, default: String? = null): String? = sp.getString(key, default)
    fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)
    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)
    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    /**
     * Each put commits a separate edit with apply(), which writes to disk in the background, so
     * chained puts are not one atomic edit.
     */
    fun putString(key: String, value: String?): SPUtil = apply { sp.edit().putString(key, value).apply() }
    fun putInt(key: String, value: Int): SPUtil = apply { sp.edit().putInt(key, value).apply() }
    fun putLong(key: String, value: Long): SPUtil = apply { sp.edit().putLong(key, value).apply() }
    fun putBoolean(key: String, value: Boolean): SPUtil = apply { sp.edit().putBoolean(key, value).apply() }
}
