/*
 * Handles the token refresh reply on an OkHttp thread and forwards the outcome to MainActivity's
 * handler. The original text and mode travel with it, so the handler either resends with the new
 * token (what 2) or fetches a fresh token (what 1).
 */
package com.example.chatui

import android.content.Context
import android.os.Bundle
import android.os.Message
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.ShareUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * 刷新token的回调：成功后重发消息，刷新不了则重新获取token
 */
class UpdataTokenCallback(
    private val context: Context,
    private val activity: MainActivity,
    private val data: String,
    private val mode: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // A network failure is only printed; no message reaches the handler.
        println("Failed.")
        println(e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        // A body that is not JSON becomes an empty object, whose retCode reads as 0, which leads
        // to a new token fetch.
        val jsonResp = try { JSONObject(response.body!!.string()) } catch (e: JSONException) { JSONObject() }
        val msg = Message.obtain()
        if (jsonResp.optInt("retCode") == 200) {
            UserInfo.userToken = jsonResp.getJSONObject("data").getString("token")
            ShareUtil.putString("userToken", UserInfo.userToken, context)
            activity.tokenReady = true
            msg.what = 2
        } else {
            msg.what = 1
        }
        val bundle = Bundle()
        bundle.putString("data", data)
        bundle.putString("mode", mode)
        msg.data = bundle
        activity.handler.sendMessage(msg)
    }
}
