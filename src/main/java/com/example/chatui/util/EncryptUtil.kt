/*
 * Computes the handshake signature. The MD5 digest becomes 32 lowercase hex digits, two per byte
 * (byte -1 becomes ff), and that string is signed with HmacSHA1 keyed by apiKey.
 */
package com.example.chatui.util

import com.example.chatui.base64kit.Base64Kit
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object EncryptUtil {
    // 实时转写握手签名：Base64(HmacSHA1(MD5(appid + ts), apiKey))
    fun createSigna(appid: String, apiKey: String, ts: Long): String {
        val md5 = MessageDigest.getInstance("MD5").digest((appid + ts).toByteArray())
        val baseString = md5.joinToString("") { "%02x".format(it) }
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(apiKey.toByteArray(), "HmacSHA1"))
        return Base64Kit.encode(mac.doFinal(baseString.toByteArray()))
    }
}
