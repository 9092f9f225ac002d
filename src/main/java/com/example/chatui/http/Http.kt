/*
 * Builds server addresses from the chatui.server system property, which each instance reads once
 * when it is created. The property must therefore be set before an Http is created. All address
 * fields hold the same host and port.
 */
package com.example.chatui.http

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 服务器地址：账户、token与聊天服务器，邀请码积分服务器，机器人。
 * 地址取自设置 chatui.server（主机:端口），默认指向本机。
 */
class Http {
    /**
     * The value must contain a colon; "host:9000" splits into host and 9000.
     */
    private val server = (System.getProperty("chatui.server") ?: "localhost:8080").split(":")
    val domain = server[0]
    val domainPort = server[1]
    val ip = domain
    val port = domainPort
    val inviteDomain = domain
    val invitePort = domainPort

    // 发送指令到机器人：mode 0 聊天回复，1 动作，2 去往地点
    fun sendMsgToRobot(mode: Int, data: String) {
        val formBody = FormBody.Builder()
            .add("mode", mode.toString())
            .add("data", data)
            .build()
        val request = Request.Builder()
            .url("http://$domain:$domainPort/robot")
            .post(formBody)
            .build()
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        // Asynchronous: each call builds its own client with a 10-second read timeout, and the
        // reply is only printed, on an OkHttp worker thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                println("Failed.")
                println(e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                println("机器人回复：" + response.body?.string())
            }
        })
    }
}
