/*
 * Joins the first candidate word of each ws entry. On any parse error it stops and returns the
 * words gathered so far, which is an empty string if the root cannot be read.
 */
package com.example.chatui.util

import org.json.JSONObject

/**
 * 解析语音听写的json结果
 */
object JsonParser {
    // 结果格式：{"sn":1,"ls":false,"ws":[{"bg":0,"cw":[{"w":"词","sc":0}]}]}，每个ws取第一个候选词
    fun parseIatResult(json: String): String {
        val ret = StringBuffer()
        try {
            val words = JSONObject(json).getJSONArray("ws")
            for (i in 0 until words.length()) {
                val items = words.getJSONObject(i).getJSONArray("cw")
                ret.append(items.getJSONObject(0).getString("w"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret.toString()
    }
}
