/*
 * Wraps Android Base64: encoding yields one line, decoding accepts line breaks.
 */
package com.example.chatui.base64kit

import android.util.Base64

object Base64Kit {
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    fun decode(data: String): ByteArray = Base64.decode(data, Base64.DEFAULT)
}
