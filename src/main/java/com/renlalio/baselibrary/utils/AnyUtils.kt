/*
 * Logging, toast and runtime-permission helpers as top-level extension functions. The log helpers
 * prefix every tag with "myLog," and default it to the receiver's simple class name. All three
 * toast helpers share one top-level toast and cancel it before showing a new one. permissionRun
 * runs the action at once when everything is granted, otherwise it asks through a dialog first.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.yanzhenjie.permission.AndPermission

/**
 * Holds the last toast shown by any helper, so a new message replaces it instead of queueing
 * behind it.
 */
var toast: Toast? = null

fun Any.dLog(text: String, tag: String = this::class.java.simpleName) {
    Log.d("myLog,$tag", text)
}

fun Any.iLog(text: String, tag: String = this::class.java.simpleName) {
    Log.i("myLog,$tag", text)
}

fun Any.eLog(text: String, tag: String = this::class.java.simpleName) {
    Log.e("myLog,$tag", text)
}

/** The same logs for callers that name the object first, e.g. iLog(this, text) inside a listener. */
@JvmName("iLogFor")
fun iLog(any: Any, text: String, tag: String = any::class.java.simpleName) = any.iLog(text, tag)

/**
 * The JvmName is needed because on the JVM this signature would clash with the eLog extension,
 * whose receiver also compiles to a first Object parameter.
 */
@JvmName("eLogFor")
fun eLog(any: Any, text: String, tag: String = any::class.java.simpleName) = any.eLog(text, tag)

/**
 * With a null context nothing is shown and any earlier toast stays visible.
 */
fun Any.toast(context: Context?, text: String) {
    context?.let {
        toast?.cancel()
        toast = Toast.makeText(it, text, Toast.LENGTH_SHORT).apply {
            show()
        }
    }
}

fun Fragment.toast(text: String) {
    if (null != context) {
        toast?.cancel()
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT).apply {
            show()
        }
    }
}

fun Context.toast(text: String) {
    toast?.cancel()
    toast = Toast.makeText(this, text, Toast.LENGTH_SHORT).apply {
        show()
    }
}

fun Context.permissionRun(
    permissions: Array<String>, action: () -> Unit, fail: (String) -> Unit, msg: String
) {
    // An empty permissions array passes this check, so action runs without a dialog.
    if (permissions.all {
            ContextCompat.checkSelfPermission(
                this, it
            ) == PackageManager.PERMISSION_GRANTED
        }) {
        action()
        return
    }

    // Ask the user first, then request the missing permissions as one group
    AlertDialog.Builder(this).setPositiveButton("去授权") { _, _ ->
        AndPermission.with(this).runtime().permission(permissions).onDenied {
            fail("拒绝了申请")
        }.onGranted {
            // action can run from this path or from the early return above, so it must not assume
            // a dialog was shown.
            action()
        }.start()
    }.setMessage(msg).setNegativeButton("取消") { _, _ ->
        fail("取消了申请")
    }.show()
}
