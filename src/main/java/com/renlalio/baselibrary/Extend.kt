/*
 * Adds an MD5 hex-digest extension to String.
 */
package com.renlalio.baselibrary

import java.security.MessageDigest

fun String.toMd5(): String {
    // Empty input is returned as is rather than hashed.
    if (this.isEmpty()) {
        return this
    }
    val  algorithm =MessageDigest.getInstance("MD5")
    val  messageDigest =algorithm.digest(this.toByteArray())
    try {
        val  hexString =StringBuilder()
        for (i in messageDigest.indices) {
            // Masking with 0xFF turns a negative byte like -1 into 255, giving "ff"; byte 10 gives
            // "a", padded below to "0a", so non-empty input yields 32 characters.
            var  hex =Integer.toHexString(messageDigest[i].toInt() and 0xFF)
            if (hex.length == 1) {
                hex = "0${hex}"
            }
            hexString.append(hex)
        }
        return hexString.toString()

    } catch (e: Exception) {
        return ""
    }
}
